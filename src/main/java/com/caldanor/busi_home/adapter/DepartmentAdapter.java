/*
 * Lists department entries, each row showing an item's name, comment and icon, and reports taps to
 * OnItemClickListener. setData copies the given list into itemList and refreshes the whole
 * adapter; only the first four items are ever shown.
 */
package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentHolder> {
    private final Context mContext;
    private final List<HomePageItemBean> itemList;
    private OnItemClickListener listener;
    public DepartmentAdapter(Context context) {
        this.mContext = context;
        this.itemList = new ArrayList<>();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter until
     * setData runs again.
     */
    public void setData(List<HomePageItemBean> list) {
        itemList.clear();
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null past the end of itemList; getItemCount never exceeds the list size, so bound
     * positions stay in range.
     */
    private HomePageItemBean getItemData(int position) {
        if (position < itemList.size()) {
            return itemList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if(itemList==null){
            return 0;
        }

        // Caps the rows at 4: a list of 6 shows items 0 to 3, and a list of 2 shows both.
        return Math.min(itemList.size(), 4);
    }

    @NonNull
    @Override
    public DepartmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_module_item_dp, parent, false);
        return new DepartmentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DepartmentHolder holder, int position) {
        holder.bind(getItemData(position));
    }

    class DepartmentHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;

        public DepartmentHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon_notice);
            title = itemView.findViewById(R.id.title_bus_notice);
            desc = itemView.findViewById(R.id.desc_bus_notice);
        }

        public void bind(HomePageItemBean itemBean) {
            // Uses the name and comment fields, while DepartmentMoreAdapter shows title and
            // description; the icon falls back to icity_default.
            title.setText(itemBean.name);
            desc.setText(itemBean.comment);
            PictureUtils.loadPictureIntoView(itemView.getContext(), itemBean.imageUrl, icon, R.drawable.icity_default);
            // The item is captured when the row is bound, so a recycled row reports the item it
            // was last bound to.
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemBean);
                    }
                }
            });
        }
    }
}
