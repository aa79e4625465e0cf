/*
 * Receives the page bitmap that ThumbnailManager delivers from its handler.
 */
package com.caldanor.icity.odf.utils;

import android.graphics.Bitmap;

public interface OnRenderThumbnailCompletedCallBack {
    void onRenderCompleted(Bitmap bitmap);
}
