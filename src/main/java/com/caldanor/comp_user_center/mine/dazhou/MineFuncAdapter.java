/*
 * Entries of a mine-page module, one icon, name and counter each (the layout given by the
 * module); a tap opens the entry.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.comp_user_center.mine.JumpHelper;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MineFuncAdapter extends RecyclerView.Adapter<MineFuncAdapter.ViewHolder> {

    private final List<FuncItemBean> itemBeans = new ArrayList<>();
    private final int layoutId;

    protected MineFuncAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void refreshData(List<FuncItemBean> data) {
        itemBeans.clear();
        if (data != null) {
            itemBeans.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FuncItemBean bean = itemBeans.get(position);
        holder.name.setText(bean.title != null && !bean.title.isEmpty() ? bean.title : bean.name);
        PictureUtils.loadPictureIntoView(holder.itemView.getContext(), bean.getImageUrl(), holder.icon);
        int count = badgeCount(position);
        holder.badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.badge.setText(String.valueOf(count));
        final int pos = position;
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                JumpHelper.setICityBean2Jump("我的页面", bean, "", pos);
            }
        });
    }

    /** The counter on the entry at position; shown only when above zero (none by default). */
    protected int badgeCount(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView badge;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_func_icon);
            name = itemView.findViewById(R.id.tv_func_name);
            badge = itemView.findViewById(R.id.tv_func_badge);
        }
    }
}
