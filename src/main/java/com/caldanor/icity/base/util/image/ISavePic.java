package com.caldanor.icity.base.util.image;

/**
 * 图片保存到相册后回调
 */
public interface ISavePic {
    void onScanCompleted();
}
