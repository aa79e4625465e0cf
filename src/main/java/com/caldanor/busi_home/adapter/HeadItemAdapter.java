/*
 * Shows up to four shortcut entries, each with an icon and a name, and reports a tap with both the
 * item and its position. setList hands over the list by reference, and onBindViewHolder loads the
 * icon, limits the name's width and wires the click.
 */
package com.caldanor.busi_home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class HeadItemAdapter extends RecyclerView.Adapter<HeadItemAdapter.ShortcutViewHolder> {

    /**
     * Starts as an empty list, so getItemCount works before setList is called.
     */
    private List<HomePageItemBean> mList= new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public HeadItemAdapter() {

    }

    /**
     * Does not notify; the new list appears only after the caller refreshes the adapter.
     */
    public void setList(List<HomePageItemBean> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // At most 4 entries: a list of 6 shows items 0 to 3, and a list of 2 shows both.
        return mList.isEmpty()?0:(mList.size()>=4?4:mList.size());
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_app_item, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int pos) {
        HomePageItemBean itemBean = mList.get(pos);
        // Both the item and its position are captured at bind time and passed to the listener.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(itemBean, pos);
                }
            }
        });
        PictureUtils.loadPictureIntoView(holder.itemView.getContext(),itemBean.getImageUrl(), holder.icon, R.drawable.square_icon_default);
        // Names over 6 characters get a 5-em limit and others a 6-em limit; an empty or null name
        // skips this, so a recycled holder keeps its previous limit.
        if (!TextUtils.isEmpty(itemBean.name)) {
            if (itemBean.name.length() > 6) {
                holder.name.setMaxEms(5);
            } else {
                holder.name.setMaxEms(6);
            }
        }
        holder.name.setText(itemBean.name);
    }

    static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        ShortcutViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.image_short_cut_icon);
            name = view.findViewById(R.id.tv_short_cut_name);
        }
    }

    /**
     * Unlike the listener used by the other adapters, this callback also receives the tapped
     * position.
     */
    public interface  OnItemClickListener{
        void onItemClick(HomePageItemBean itemBean, int position);
    }
}
