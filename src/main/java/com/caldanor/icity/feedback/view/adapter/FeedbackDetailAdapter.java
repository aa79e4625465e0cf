package com.caldanor.icity.feedback.view.adapter;

import com.caldanor.icity.feedback.fdetail.BaseViewHolder;
import com.caldanor.icity.feedback.fdetail.ListTypeFactory;
import com.caldanor.icity.feedback.fdetail.Visitable;

import java.util.List;

/**
 * 反馈详情列表：每行的布局类型由 ListTypeFactory 给出
 */
public class FeedbackDetailAdapter extends MultiTypeAdapter<Visitable, BaseViewHolder> {

    public FeedbackDetailAdapter(ListTypeFactory typeFactory, List<Visitable> list) {
        super(list, v -> v.type(typeFactory), typeFactory::createViewHolder);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(list.get(position));
    }
}
