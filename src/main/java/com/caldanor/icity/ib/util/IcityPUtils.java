package com.caldanor.icity.ib.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载（补全相对地址后交给 PictureUtils）
 */
public class IcityPUtils {

    public static void loadPictureIntoView(Context context, String url, ImageView view) {
        PictureUtils.loadPictureIntoView(context, IcityStringUtil.getImgUrl(url), view);
    }
}
