package com.caldanor.icity.base.view.skeleton;

/**
 * 骨架屏
 */
public interface SkeletonScreen {
    void show();

    void hide();
}
