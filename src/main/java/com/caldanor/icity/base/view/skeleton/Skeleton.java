package com.caldanor.icity.base.view.skeleton;

import android.view.View;

/**
 * 骨架屏入口
 */
public class Skeleton {

    public static ViewGroupSkeletonScreen.Builder bind(View view) {
        return new ViewGroupSkeletonScreen.Builder(view);
    }
}
