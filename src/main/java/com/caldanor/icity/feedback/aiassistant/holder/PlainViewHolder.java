package com.caldanor.icity.feedback.aiassistant.holder;

import android.view.View;

import com.caldanor.icity.feedback.aiassistant.Visitable;

import java.util.List;

/**
 * 无数据的行：加载中、末尾留白
 */
public class PlainViewHolder extends BaseViewHolder {
    public PlainViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(List<Visitable> list, int position) {
    }
}
