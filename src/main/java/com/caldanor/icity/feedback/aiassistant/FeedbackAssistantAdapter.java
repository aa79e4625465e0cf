package com.caldanor.icity.feedback.aiassistant;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.feedback.aiassistant.holder.BaseViewHolder;

import java.util.List;

/**
 * 小助手对话列表：每行的布局类型由 ListAssistantTypeFactory 给出
 */
public class FeedbackAssistantAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final ListAssistantTypeFactory typeFactory;
    private final List<Visitable> list;

    public FeedbackAssistantAdapter(ListAssistantTypeFactory typeFactory, List<Visitable> list) {
        this.typeFactory = typeFactory;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type(typeFactory);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeFactory.createViewHolder(viewType, LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(list, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
