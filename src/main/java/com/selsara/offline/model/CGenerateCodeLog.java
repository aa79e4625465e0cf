/*
 * Holds one generated QR code record: its identifiers, owning app id, plain and encrypted content,
 * generation and expiry times, the generating IP and a status. Fields are set and read only
 * through the accessors below, with no validation. toString hands every field, labelled with its
 * name, to commons-lang3's ToStringBuilder in multi-line style.
 */
package com.selsara.offline.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 生成验证码日志对象 c_generate_code_log
 */
public class CGenerateCodeLog  {

    /** 
     * 生成验证码日志 
     */ 
    private Long id;

    /**
     * 二维码验证id
     */
    private String qrCodeNum;

    /**
     * 二维码识别码
     */
    private String qrCodeNo;

    /** 
     * 第三方ID 
     */ 
    private String appId; 

    /** 
     * 二维码内容
     */ 
    private String codeContent; 

    /** 
     * 二维码加密内容
     */ 
    private String codeEncryptContent; 

    /**
     * 生成时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date generateTime;

    /** 
     * 失效时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date invalidTime;

    /** 
     * 生成ip 
     */ 
    private String generateIp; 

    /**
     * 二维码状态
     */
    private Integer qrCodeStatus;

    public String getAppId() {
        return appId;
    }

    public String getCodeContent() {
        return codeContent;
    }

    /**
     * Stored separately from codeContent. Nothing in this class derives one from the other, so
     * whoever builds the record must set both.
     */
    public String getCodeEncryptContent() {
        return codeEncryptContent;
    }

    public String getGenerateIp() {
        return generateIp;
    }

    /**
     * JSON output keeps only the date part. A code generated at 09:00 and expiring at 18:00 the
     * same day therefore shows equal generateTime and invalidTime.
     */
    public Date getGenerateTime() {
        return generateTime;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the stored Date reference, so mutating it shifts this record's expiry as well.
     */
    public Date getInvalidTime() {
        return invalidTime;
    }

    public String getQrCodeNo() {
        return qrCodeNo;
    }

    public String getQrCodeNum() {
        return qrCodeNum;
    }

    /**
     * Boxed Integer that stays null until set. Callers comparing it to an int must check for null
     * first.
     */
    public Integer getQrCodeStatus() {
        return qrCodeStatus;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCodeContent(String codeContent) {
        this.codeContent = codeContent;
    }

    public void setCodeEncryptContent(String codeEncryptContent) {
        this.codeEncryptContent = codeEncryptContent;
    }

    public void setGenerateIp(String generateIp) {
        this.generateIp = generateIp;
    }

    public void setGenerateTime(Date generateTime) {
        this.generateTime = generateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setQrCodeNo(String qrCodeNo) {
        this.qrCodeNo = qrCodeNo;
    }

    public void setQrCodeNum(String qrCodeNum) {
        this.qrCodeNum = qrCodeNum;
    }

    public void setQrCodeStatus(Integer qrCodeStatus) {
        this.qrCodeStatus = qrCodeStatus;
    }


    /**
     * Both codeContent and codeEncryptContent are included, so the full content appears wherever
     * this text is written.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("id", getId())
                .append("qrCodeNum", getQrCodeNum())
                .append("qrCodeNo", getQrCodeNo())
                .append("appId", getAppId())
                .append("codeContent", getCodeContent())
                .append("codeEncryptContent", getCodeEncryptContent())
                .append("generateTime", getGenerateTime())
                .append("invalidTime", getInvalidTime())
                .append("generateIp", getGenerateIp())
                .append("qrCodeStatus", getQrCodeStatus())
                .toString();
    }
}
