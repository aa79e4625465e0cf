package com.caldanor.icity.square.widget;

/**
 * 应用广场：点“编辑”进入收藏编辑
 */
public interface IEditCallback {
    void enterEditMode();
}
