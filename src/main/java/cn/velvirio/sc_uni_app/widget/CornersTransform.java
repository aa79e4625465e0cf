/*
 * Glide transformation that rounds a picture's corners (chat images).
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CornersTransform extends BitmapTransformation {
    private static final String ID = "cn.velvirio.sc_uni_app.widget.CornersTransform";
    private final int radius;

    public CornersTransform(Context context, float radius) {
        this.radius = (int) radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, Math.max(1, radius));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && ((CornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
