package com.caldanor.icity.square.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.square.R;
import com.caldanor.icity.square.model.SquareBean;
import com.caldanor.icity.square.widget.IJumpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用广场一个分类的应用格子，点击交给 IJumpCallback
 */
public class CommonItemAdapter extends RecyclerView.Adapter<CollectionItemAdapter.ItemHolder> {
    private final List<SquareBean.SquareItemBean> data = new ArrayList<>();
    private IJumpCallback callback;

    public void setCallback(IJumpCallback callback) {
        this.callback = callback;
    }

    public void updateData(SquareBean bean) {
        data.clear();
        if (bean != null && bean.list != null) data.addAll(bean.list);
        notifyDataSetChanged();
    }

    @Override
    public CollectionItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectionItemAdapter.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sq_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(CollectionItemAdapter.ItemHolder holder, int position) {
        holder.bind(data.get(position), callback);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
