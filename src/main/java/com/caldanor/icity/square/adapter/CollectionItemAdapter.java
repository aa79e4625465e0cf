package com.caldanor.icity.square.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.square.R;
import com.caldanor.icity.square.model.SquareBean;
import com.caldanor.icity.square.widget.IJumpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：一页内的应用格子，点击交给 IJumpCallback
 */
public class CollectionItemAdapter extends RecyclerView.Adapter<CollectionItemAdapter.ItemHolder> {
    private final List<SquareBean.SquareItemBean> data = new ArrayList<>();
    private IJumpCallback callback;

    public void setCallback(IJumpCallback callback) {
        this.callback = callback;
    }

    public void updateData(List<SquareBean.SquareItemBean> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sq_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(data.get(position), callback);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sq_item_icon);
            name = itemView.findViewById(R.id.sq_item_name);
        }

        void bind(SquareBean.SquareItemBean item, IJumpCallback callback) {
            name.setText(item.name);
            PictureUtils.loadPictureIntoView(itemView.getContext(), item.iconUrl, icon);
            itemView.setOnClickListener(v -> {
                if (callback != null) callback.jump(item);
            });
        }
    }
}
