package com.caldanor.icity.base.view.photoview;

import android.widget.ImageView;

/**
 * 点击图片，x/y 为相对图片宽高的比例
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
