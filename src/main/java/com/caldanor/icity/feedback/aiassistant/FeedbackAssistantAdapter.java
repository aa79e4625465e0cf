package com.caldanor.icity.feedback.aiassistant;

import com.caldanor.icity.feedback.aiassistant.holder.BaseViewHolder;
import com.caldanor.icity.feedback.view.adapter.MultiTypeAdapter;

import java.util.List;

/**
 * 小助手对话列表：每行的布局类型由 ListAssistantTypeFactory 给出
 */
public class FeedbackAssistantAdapter extends MultiTypeAdapter<Visitable, BaseViewHolder> {

    public FeedbackAssistantAdapter(ListAssistantTypeFactory typeFactory, List<Visitable> list) {
        super(list, v -> v.type(typeFactory), typeFactory::createViewHolder);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(list, position);
    }
}
