package com.caldanor.icity.busi_msb_banshi.shadowview;

/**
 * 卡片阴影的参数：颜色、半径、偏移、留白与投影的边（按位：左 0x1、上 0x10、右 0x100、下 0x1000）
 */
public class ShadowProperty {
    public static final int LEFT = 0x0001;
    public static final int TOP = 0x0010;
    public static final int RIGHT = 0x0100;
    public static final int BOTTOM = 0x1000;

    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private int shadowSide = LEFT | TOP | RIGHT | BOTTOM;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public ShadowProperty setShadowSide(int shadowSide) {
        this.shadowSide = shadowSide;
        return this;
    }

    public ShadowProperty setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public int getShadowSide() {
        return shadowSide;
    }

    /** 内容区相对视图边界的内缩：只在投影的边上留出 padding */
    int insetLeft() {
        return (shadowSide & LEFT) != 0 ? paddingLeft : 0;
    }

    int insetTop() {
        return (shadowSide & TOP) != 0 ? paddingTop : 0;
    }

    int insetRight() {
        return (shadowSide & RIGHT) != 0 ? paddingRight : 0;
    }

    int insetBottom() {
        return (shadowSide & BOTTOM) != 0 ? paddingBottom : 0;
    }
}
