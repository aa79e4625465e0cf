package com.caldanor.icity.feedback.view.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.feedback.fdetail.BaseViewHolder;
import com.caldanor.icity.feedback.fdetail.ListTypeFactory;
import com.caldanor.icity.feedback.fdetail.Visitable;

import java.util.List;

/**
 * 反馈详情列表：每行的布局类型由 ListTypeFactory 给出
 */
public class FeedbackDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final ListTypeFactory typeFactory;
    private final List<Visitable> list;

    public FeedbackDetailAdapter(ListTypeFactory typeFactory, List<Visitable> list) {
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
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
