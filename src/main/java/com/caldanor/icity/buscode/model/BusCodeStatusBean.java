/*
 * Serializable snapshot of the user's bus-code state, with separate String and boolean fields. It
 * combines the chosen bank card details, the qcs discount values, and flags for card binding, code
 * opening, wallet password, initialisation and password check. Every field is written and read
 * through plain getters and setters with no validation, so unset Strings stay null and unset
 * booleans stay false.
 */
package com.caldanor.icity.buscode.model;

import java.io.Serializable;

public class BusCodeStatusBean implements Serializable {
    /**
     * Kept as a String, separate from the boolean openState; the two are set independently and
     * nothing here keeps them in step.
     */
    private String isOpenColorfulStoneBus;
    private String qcsNum;
    /**
     * qcsNum, privilegeMoney and isUseQcs are the same three values that BusCodeContract passes to
     * confirmConsume and showSecurityConfirm.
     */
    private String privilegeMoney;
    private String isUseQcs;
    private String bankCard;
    private String cardType;
    private String bankName;
    private String cardId;
    /**
     * Read through isWalletPasswordState but written through setPayPasswordState, so a search for
     * either name alone finds only half the accessors.
     */
    private boolean payPasswordState;
    private boolean bindCardState;
    private boolean openState;
    /**
     * Accessed as isInit and setInit; being a boolean, it reads false until set.
     */
    private boolean isInit;
    /**
     * Holds a password check result, separate from payPasswordState, which records whether a
     * password exists.
     */
    private boolean payPasswordCheckResult;
    private String iconUrl;

    public boolean isPayPasswordCheckResult() {
        return payPasswordCheckResult;
    }

    public void setPayPasswordCheckResult(boolean payPasswordCheckResult) {
        this.payPasswordCheckResult = payPasswordCheckResult;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public String getIsOpenColorfulStoneBus() {
        return isOpenColorfulStoneBus;
    }

    public void setIsOpenColorfulStoneBus(String isOpenColorfulStoneBus) {
        this.isOpenColorfulStoneBus = isOpenColorfulStoneBus;
    }

    public String getQcsNum() {
        return qcsNum;
    }

    public String getPrivilegeMoney() {
        return privilegeMoney;
    }

    public String getIsUseQcs() {
        return isUseQcs;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setQcsNum(String qcsNum) {
        this.qcsNum = qcsNum;
    }

    public void setPrivilegeMoney(String privilegeMoney) {
        this.privilegeMoney = privilegeMoney;
    }

    public void setIsUseQcs(String isUseQcs) {
        this.isUseQcs = isUseQcs;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public boolean isBindCardState() {
        return bindCardState;
    }

    public boolean isOpenState() {
        return openState;
    }

    /**
     * Returns payPasswordState; there is no field named walletPasswordState.
     */
    public boolean isWalletPasswordState() {
        return payPasswordState;
    }

    public void setBindCardState(boolean bindCardState) {
        this.bindCardState = bindCardState;
    }

    public void setOpenState(boolean openState) {
        this.openState = openState;
    }


    public void setPayPasswordState(boolean payPasswordState) {
        this.payPasswordState = payPasswordState;
    }
}
