/*
 * RecyclerView adapter base of the mine-page modules: holds the list (mList) and the RecyclerView
 * it serves, binds rows through bindView and turns a row tap into itemClick with the listener set
 * by setAdapterEventListener.
 */
package com.caldanor.comp_user_center.mine;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeListAdapter<T, VH extends RecyclerView.ViewHolder, L> extends RecyclerView.Adapter<VH> {

    protected List<T> mList = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected L listener;

    public BaseHomeListAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setAdapterEventListener(L listener) {
        this.listener = listener;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindView(holder, position);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                itemClick(listener, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected abstract void itemClick(L listener, int position);

    protected abstract void bindView(VH viewHolder, int position);
}
