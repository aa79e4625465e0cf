package com.caldanor.icity.base.view.guideview;

import android.content.Context;

/**
 * 引导层的尺寸换算
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
