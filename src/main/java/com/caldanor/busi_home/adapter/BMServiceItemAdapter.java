/*
 * Renders one service module as a header card followed by up to four item rows. Position 0 shows
 * the module subtitle, and each later position shows one HomePageItemBean name. Tapping an item
 * row passes the item, the fixed page label, the countlyKey and the adapter position to
 * JumpHelper. A module that is missing or has no items yields zero rows.
 */
package com.caldanor.busi_home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.NoDoubleClickListener;

public class BMServiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by setList, which only stores the reference and does not notify the adapter. A caller
     * that swaps data on an adapter that is already attached also has to refresh it.
     */
    protected ServiceBean.ServiceBeanDetail mServiceBean;
    private String countlyKey;

    public BMServiceItemAdapter(String countlyKey) {
        this.countlyKey = countlyKey;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 1 is the header card and 2 is an item row. Any other type, which is 0 in
        // practice, gets the empty placeholder layout.
        if (viewType == 1) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_service_item, parent, false));
        } else if (viewType == 2) {
            holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_item_bms, parent, false));
        } else {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The placeholder has no fields, so nothing is bound.
        if (holder instanceof ViewHolder) {

        } else if (holder instanceof CardViewHolder) {
            // A null module or an empty subtitle leaves the text the layout already has.
            if (null != mServiceBean && !TextUtils.isEmpty(mServiceBean.getModuleSubtitle())) {
                ((CardViewHolder) holder).title.setText(mServiceBean.getModuleSubtitle());
            }
        } else if (holder instanceof ItemViewHolder) {
            // Item rows start at position 1, so getItem subtracts one; for example, position 1
            // reads value index 0.
            final HomePageItemBean serviceBeanDetail = getItem(position);
            if (null != serviceBeanDetail && !TextUtils.isEmpty(serviceBeanDetail.name)) {
                ((ItemViewHolder) holder).title.setText(serviceBeanDetail.name);
            }

            ((ItemViewHolder) holder).itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The position passed on counts the header, so the first item reports 1, not
                    // 0.
                    JumpHelper.setICityBean2Jump("首页_bmfw", serviceBeanDetail, countlyKey, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Adds one row for the header and caps the total at 5. Two items give 3 rows, and ten
        // items give 5 rows: the header plus the first four items.
        if (null == mServiceBean || mServiceBean.getValue() == null || mServiceBean.getValue().isEmpty()) {
            return 0;
        } else {
            return Math.min(mServiceBean.getValue().size() + 1, 5);
        }
    }

    /**
     * Expects an item-row position of 1 or more, because the header occupies 0. It returns null
     * when no module is set.
     */
    public HomePageItemBean getItem(int position) {
        if (null == mServiceBean || mServiceBean.getValue().isEmpty()) return null;
        return mServiceBean.getValue().get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when there is no module, 1 for the header at position 0, and 2 for every later
        // position.
        if (null == mServiceBean || mServiceBean.getValue().isEmpty()) {
            return 0;
        } else {
            if (position == 0) return 1;
            return 2;
        }
    }

    public void setList(ServiceBean.ServiceBeanDetail data) {
        mServiceBean = data;
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_bms_top);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_bms);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
