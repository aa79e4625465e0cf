/*
 * Holds one QR code definition: its verification id, app id, display name and head image, type,
 * validity, refresh frequency, status and a deletion flag. Accessors store and return values
 * unchanged, with no range checks. toString labels every field and passes them to commons-lang3's
 * ToStringBuilder in multi-line style.
 */
package com.selsara.offline.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 二维码对象 c_qr_code_info
 */
public class CQrCodeInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an object not yet stored can carry null rather than 0.
     */
    private Long id;

    /**
     * 二维码验证id
     */
    private String qrCodeNum;

    /**
     * appid
     */
    private String appId;

    /**
     * 二维码名称
     */
    private String qrCodeName;

    /**
     * 二维码头像
     */
    private String qrCodeHead;

    /**
     * 二维码类型
     */
    private Integer qrCodeType;

    /**
     * 验证码有效时间（用户访问次数）
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Integer qrCodeValidity;

    /**
     * 验证码有效时间（天）
     */
    private Integer qrCodeRefreshFrequency;

    /**
     * 二维码状态
     */
    private Integer qrCodeStatus;

    /**
     * 是否删除
     */
    private Integer delFlag;

    public String getAppId() {
        return appId;
    }

    /**
     * Deletion is recorded in this Integer flag rather than by discarding the object. Which values
     * count as deleted is not defined in this class.
     */
    public Integer getDelFlag() {
        return delFlag;
    }

    public Long getId() {
        return id;
    }

    public String getQrCodeHead() {
        return qrCodeHead;
    }

    public String getQrCodeName() {
        return qrCodeName;
    }

    public String getQrCodeNum() {
        return qrCodeNum;
    }

    /**
     * All Integer fields here are null until set, so unboxing them without a check throws
     * NullPointerException.
     */
    public Integer getQrCodeRefreshFrequency() {
        return qrCodeRefreshFrequency;
    }

    public Integer getQrCodeStatus() {
        return qrCodeStatus;
    }

    public Integer getQrCodeType() {
        return qrCodeType;
    }

    public Integer getQrCodeValidity() {
        return qrCodeValidity;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setQrCodeHead(String qrCodeHead) {
        this.qrCodeHead = qrCodeHead;
    }

    public void setQrCodeName(String qrCodeName) {
        this.qrCodeName = qrCodeName;
    }

    public void setQrCodeNum(String qrCodeNum) {
        this.qrCodeNum = qrCodeNum;
    }

    public void setQrCodeRefreshFrequency(Integer qrCodeRefreshFrequency) {
        this.qrCodeRefreshFrequency = qrCodeRefreshFrequency;
    }

    public void setQrCodeStatus(Integer qrCodeStatus) {
        this.qrCodeStatus = qrCodeStatus;
    }

    public void setQrCodeType(Integer qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public void setQrCodeValidity(Integer qrCodeValidity) {
        this.qrCodeValidity = qrCodeValidity;
    }


    /**
     * Values are read through the getters, so an overriding getter changes the printed text. Null
     * fields still appear under their labels.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("id", getId())
                .append("qrCodeNum", getQrCodeNum())
                .append("appId", getAppId())
                .append("qrCodeName", getQrCodeName())
                .append("qrCodeHead", getQrCodeHead())
                .append("qrCodeType", getQrCodeType())
                .append("qrCodeValidity", getQrCodeValidity())
                .append("qrCodeRefreshFrequency", getQrCodeRefreshFrequency())
                .append("qrCodeStatus", getQrCodeStatus())
                .append("delFlag", getDelFlag())
                .toString();
    }
}
