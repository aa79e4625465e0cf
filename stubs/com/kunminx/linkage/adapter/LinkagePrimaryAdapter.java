/*
 * Stand-in for the linkage-recyclerview library's primary (group title) adapter (library not
 * served): one row per group; the selected row is marked and a tap reports the group.
 */
package com.kunminx.linkage.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kunminx.linkage.LinkaedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LinkagePrimaryAdapter extends RecyclerView.Adapter<LinkageViewHolder> {
    public interface OnPrimaryClick {
        void onClick(int position);
    }

    private final List<String> groups = new ArrayList<>();
    private int selected;
    private LinkaedRecyclerView.OnPrimaryItemBindListener bindListener;
    private LinkaedRecyclerView.OnPrimaryItemClickListener clickListener;
    private final OnPrimaryClick onClick;

    public LinkagePrimaryAdapter(OnPrimaryClick onClick) {
        this.onClick = onClick;
    }

    public void setGroups(List<String> list) {
        groups.clear();
        groups.addAll(list);
        selected = 0;
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        if (position == selected) return;
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void setListeners(LinkaedRecyclerView.OnPrimaryItemBindListener bind, LinkaedRecyclerView.OnPrimaryItemClickListener click) {
        bindListener = bind;
        clickListener = click;
        notifyDataSetChanged();
    }

    @Override
    public LinkageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LinkageViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(LinkageViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        String title = groups.get(position);
        boolean isSelected = position == selected;
        tv.setText(title);
        tv.setSelected(isSelected);
        tv.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        tv.setBackgroundColor(isSelected ? Color.WHITE : Color.rgb(0xF5, 0xF5, 0xF5));
        tv.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION) return;
            setSelected(p);
            onClick.onClick(p);
            if (clickListener != null) clickListener.onItemClick(holder, groups.get(p));
        });
        if (bindListener != null) bindListener.onBindViewHolder(holder, isSelected, title);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
