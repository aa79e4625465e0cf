package com.caldanor.icity.buscode.widght;

import android.content.Context;

/** One button of a row's swipe menu: background and image resources and its size. */
public class SwipeMenuItem {
    private final Context context;
    private int background;
    private int image;
    private int width;
    private int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        background = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        image = resId;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getBackground() {
        return background;
    }

    public int getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
