/*
 * Holds one record of a QR code being parsed: its QR identifiers, the channel, scene and device
 * involved, when and with what status it was parsed, a file reason and any linked order. Values
 * are stored and returned through plain accessors with no checks or defaults. toString passes this
 * object, the multi-line style and every field, labelled with its name, to commons-lang3's
 * ToStringBuilder and returns the resulting text.
 */
package com.selsara.offline.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 用户解析二维码验证码记录表对象 c_analysis_code_log
 */
public class CAnalysisCodeLog {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a record not yet stored can carry null instead of a misleading 0.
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
     * Kept as an opaque string. Nothing in this class reads or checks its format.
     */
    private String channelId;

    /**
     * 场景id
     */
    private String sceneId;

    /**
     * 用于机器识别时，确定解析的机器设备id
     */
    private String equipmentId;

    /**
     * 解析时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date analysisTime;

    /**
     * 解析状态
     */
    private Integer analysisStatus;

    /**
     * 发送文件原因
     */
    private String fileReason;

    /**
     * 是否关联票据
     */
    private Integer orderRelation;

    /**
     * 票据号
     */
    private String orderCode;


    /**
     * Null until set. Unboxing the result to int without a null check throws NullPointerException.
     */
    public Integer getAnalysisStatus() {
        return analysisStatus;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this record. In
     * JSON the field annotation keeps only year-month-day, dropping the time of day.
     */
    public Date getAnalysisTime() {
        return analysisTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getFileReason() {
        return fileReason;
    }

    public Long getId() {
        return id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * The linked-order flag and orderCode are set independently, and nothing here keeps them
     * consistent with each other.
     */
    public Integer getOrderRelation() {
        return orderRelation;
    }

    public String getQrCodeNo() {
        return qrCodeNo;
    }

    public String getQrCodeNum() {
        return qrCodeNum;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setAnalysisStatus(Integer analysisStatus) {
        this.analysisStatus = analysisStatus;
    }

    public void setAnalysisTime(Date analysisTime) {
        this.analysisTime = analysisTime;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setFileReason(String fileReason) {
        this.fileReason = fileReason;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderRelation(Integer orderRelation) {
        this.orderRelation = orderRelation;
    }

    public void setQrCodeNo(String qrCodeNo) {
        this.qrCodeNo = qrCodeNo;
    }

    public void setQrCodeNum(String qrCodeNum) {
        this.qrCodeNum = qrCodeNum;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }


    /**
     * Values are read through the getters rather than the fields, so an overriding getter changes
     * what is printed. Unset fields are still passed with their labels, as null.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("id", getId())
                .append("qrCodeNum", getQrCodeNum())
                .append("qrCodeNo", getQrCodeNo())
                .append("channelId", getChannelId())
                .append("sceneId", getSceneId())
                .append("equipmentId", getEquipmentId())
                .append("analysisTime", getAnalysisTime())
                .append("analysisStatus", getAnalysisStatus())
                .append("fileReason", getFileReason())
                .append("orderRelation", getOrderRelation())
                .append("orderCode", getOrderCode())
                .toString();
    }
}
