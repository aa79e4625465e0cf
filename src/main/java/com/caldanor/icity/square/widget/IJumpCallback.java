package com.caldanor.icity.square.widget;

import com.caldanor.icity.square.model.SquareBean;

/**
 * 应用广场：点某个应用时打开它
 */
public interface IJumpCallback {
    void jump(SquareBean.SquareItemBean item);
}
