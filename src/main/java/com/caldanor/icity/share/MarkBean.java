package com.caldanor.icity.share;

/**
 * 分享后返回的积分（五彩石）信息：isPop 为 1 时弹出提示
 */
public class MarkBean {
    public int isPop;
    public String mark;
}
