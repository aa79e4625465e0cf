package com.caldanor.busi_cert.bean;

import java.util.List;

/**
 * Whether the user's licences may be shown (support), whether showing needs approval
 * (approveFlag "0" = no), the licences themselves and a hint text.
 */
public class LicensesBean {
    private String approveFlag;
    private List<CardsBean> cards;
    private String content;
    private boolean support;

    public String getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(String approveFlag) {
        this.approveFlag = approveFlag;
    }

    public List<CardsBean> getCards() {
        return cards;
    }

    public void setCards(List<CardsBean> cards) {
        this.cards = cards;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    /** One licence type the inspector may see: type id, name, icon and (for vehicles) the car code. */
    public static class CardsBean {
        private String typeId;
        private String name;
        private String imgUrl;
        private String carCode;

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getCarCode() {
            return carCode;
        }

        public void setCarCode(String carCode) {
            this.carCode = carCode;
        }
    }
}
