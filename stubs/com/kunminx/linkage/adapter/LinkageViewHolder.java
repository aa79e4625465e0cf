/*
 * Stand-in for the linkage-recyclerview library's view holder (library not served): finds the
 * row's views by id for the bind listeners.
 */
package com.kunminx.linkage.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LinkageViewHolder extends RecyclerView.ViewHolder {
    public LinkageViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }
}
