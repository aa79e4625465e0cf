package com.caldanor.icity.feedback.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 多种行的列表：每行的布局 id 即其类型，由行给出；ViewHolder 按布局建
 */
public abstract class MultiTypeAdapter<V, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public interface TypeOf<V> {
        int type(V item);
    }

    public interface HolderFactory<H> {
        H createViewHolder(int type, View itemView);
    }

    protected final List<V> list;
    private final TypeOf<V> typeOf;
    private final HolderFactory<H> holders;

    protected MultiTypeAdapter(List<V> list, TypeOf<V> typeOf, HolderFactory<H> holders) {
        this.list = list;
        this.typeOf = typeOf;
        this.holders = holders;
    }

    @Override
    public int getItemViewType(int position) {
        return typeOf.type(list.get(position));
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(viewType, LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
