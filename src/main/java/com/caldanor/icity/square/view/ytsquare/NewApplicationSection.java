package com.caldanor.icity.square.view.ytsquare;

import android.content.Context;

import com.caldanor.icity.square.model.SquareBean;

/**
 * 应用广场的一个分类块（带标题）：点应用打开，编辑时点“添加”加入收藏
 */
public class NewApplicationSection extends ApplicationSection {
    public NewApplicationSection(Context context, SquareBean squareBean, int index) {
        super(context, squareBean, 1, 0, null);
    }
}
