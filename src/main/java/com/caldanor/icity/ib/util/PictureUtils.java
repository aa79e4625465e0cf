package com.caldanor.icity.ib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片加载（Glide）与压缩
 */
public class PictureUtils {
    private static final String TAG = "PictureUtils";

    private static boolean usable(Context context) {
        if (context instanceof android.app.Activity) {
            android.app.Activity a = (android.app.Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return context != null;
    }

    /**
     * *.example 图片地址走同一个服务设置
     */
    static String src(String url) {
        return ICityHttpOperation.resolveUrl(url);
    }

    public static void loadPictureIntoView(Context context, String url, ImageView view) {
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).into(view);
    }

    public static void loadPictureIntoView(Context context, String url, ImageView view, int placeholder) {
        loadPictureIntoViewAndDefaut(context, url, view, placeholder, placeholder);
    }

    /**
     * 图片作为 view 的背景（如 ViewPager）
     */
    public static void loadPictureIntoView(Context context, String url, View view, int placeholder) {
        if (view instanceof ImageView) {
            loadPictureIntoView(context, url, (ImageView) view, placeholder);
            return;
        }
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(new CustomViewTarget<View, Drawable>(view) {
                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        view.setBackground(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        view.setBackground(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    public static void loadPictureIntoViewAndDefaut(Context context, String url, ImageView view, int placeholder, int error) {
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).apply(new RequestOptions().placeholder(placeholder).error(error)).into(view);
    }

    public static void loadCircleCropIntoView(Context context, String url, ImageView view, int placeholder) {
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).apply(new RequestOptions().transform(new CircleCrop())
                .placeholder(placeholder).error(placeholder)).into(view);
    }

    /**
     * @param radiusDp 圆角半径（dp）
     */
    public static void loadCircleCornerIntoView(Context context, String url, ImageView view, int radiusDp, int placeholder) {
        if (!usable(context)) return;
        int r = Math.max(1, (int) (radiusDp * context.getResources().getDisplayMetrics().density));
        Glide.with(context).load(src(url)).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(r))
                .placeholder(placeholder).error(placeholder)).into(view);
    }

    /**
     * 只有上边两个角是圆角
     */
    public static void loadTopCircleCornerIntoView(Context context, String url, ImageView view, int radiusDp) {
        loadTopCircleCornerIntoView(context, url, view, radiusDp, 0);
    }

    public static void loadTopCircleCornerIntoView(Context context, String url, ImageView view, int radiusDp, int placeholder) {
        if (!usable(context)) return;
        float r = radiusDp * context.getResources().getDisplayMetrics().density;
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new GranularRoundedCorners(r, r, 0, 0));
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(src(url)).apply(options).into(view);
    }

    public static void loadCityLogoIntoView(Context context, String url, ImageView view) {
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).apply(new RequestOptions().fitCenter()).into(view);
    }

    public static void loadGif(Context context, String url, ImageView view) {
        if (!usable(context)) return;
        Glide.with(context).asGif().load(src(url)).into(view);
    }

    /**
     * 原图显示，不缩放
     */
    public static void loadBigPictureIntoView(Context context, String url, ImageView view) {
        if (!usable(context)) return;
        Glide.with(context).load(src(url)).apply(new RequestOptions().dontTransform()).into(view);
    }

    /**
     * 本地图片淡入显示
     */
    public static void loadPictureWithAnim2(Context context, String path, ImageView view) {
        if (!usable(context)) return;
        Object model = TextUtils.isEmpty(path) ? null : new File(path);
        Glide.with(context).load(model).transition(DrawableTransitionOptions.withCrossFade(500)).into(view);
    }

    /**
     * 按 JPEG 质量压缩 src，写到 dst（可与 src 相同），返回 dst 文件
     */
    public static File compressImage(String src, String dst, int quality) {
        File out = new File(dst);
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            LogProxy.w(TAG, "compressImage: cannot decode " + src);
            return new File(src);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), os);
        } catch (Exception e) {
            LogProxy.e(TAG, "compressImage", e);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
