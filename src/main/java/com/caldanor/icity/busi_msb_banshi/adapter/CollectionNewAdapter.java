/*
 * Shows a vertical list of service sections, each row holding a title and a nested RecyclerView
 * driven by its own CollectionItemAdapter. All rows read one shared ServiceBean: setData replaces
 * it, setCollectData swaps the items of row 0, and refresh edits item flags in place. Events from
 * each nested adapter pass through a per-row wrapper to the outer listener, and un-collecting an
 * item triggers refresh, whose index payload lets only that nested item redraw.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.move.CollectionItemTouchHelperCallback;

import java.util.List;

public class CollectionNewAdapter extends RecyclerView.Adapter<CollectionNewAdapter.ViewHolder> {

    /**
     * Each lowerList entry is one row. setCollectData and refresh edit its lists in place on the
     * same object passed to setData.
     */
    private ServiceBean mData;

    public void setData(ServiceBean mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    /**
     * Acts only when row 0 carries the literal section name, and is ignored otherwise. Row 0 is
     * rebound without a payload, so the full bind builds a fresh inner adapter over the new list
     * and updates the empty/description toggle.
     */
    public void setCollectData(ServiceBean.AppItemBean data) {
        if (mData != null && mData.lowerList != null && !mData.lowerList.isEmpty()) {
            ServiceBean.AppItemBean appItem = mData.lowerList.get(0);
            if (TextUtils.equals(appItem.name,"我的订阅")){
                appItem.list = data.list;
                notifyItemChanged(0);
            }
        }
    }


    /**
     * Every per-row wrapper forwards to this listener. While it is null, the wrappers do nothing,
     * including the local refresh.
     */
    private CollectionItemAdapter.RemoveFromCollectionListener removeFromCollectionListener;

    public void setRemoveFromCollectionListener(CollectionItemAdapter.RemoveFromCollectionListener removeFromCollectionListener) {
        this.removeFromCollectionListener = removeFromCollectionListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.msb_business_collect, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflate);
        return viewHolder;
    }

    /**
     * The payload is the inner item index that refresh sends via notifyItemChanged(i, j), and only
     * the first payload is read. For example, a match at section 2, item 5 arrives here with
     * payload 5 and redraws just item 5 of row 2's nested list without rebuilding that adapter.
     * Without payloads, the full bind runs.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            int index = (int) payloads.get(0);
            if (holder.rv != null) {
                RecyclerView.Adapter adapter = holder.rv.getAdapter();
                if (adapter instanceof CollectionItemAdapter){
                    adapter.notifyItemChanged(index);
                }
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ServiceBean.AppItemBean squareBean = mData.lowerList.get(position);
            holder.name.setText(squareBean.name);

            // Only the section with the literal name gets the empty placeholder, the hidden icon
            // and drag support, and its list must be non-null here.
            boolean showMyAttention = TextUtils.equals(squareBean.name, "我的订阅");
            if (showMyAttention) {
                if (squareBean.list.isEmpty()) {
                    holder.desc.setVisibility(View.GONE);
                    holder.empty.setVisibility(View.VISIBLE);
                } else {
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.empty.setVisibility(View.GONE);
                }
                holder.icon.setVisibility(View.GONE);

            } else {
                holder.desc.setVisibility(View.GONE);
                holder.empty.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
            }

            // Each full bind creates a new layout manager and a new CollectionItemAdapter over the
            // section's live list.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
            holder.rv.setLayoutManager(layoutManager);
            holder.rv.setNestedScrollingEnabled(true);

            CollectionItemAdapter itemAdapter = new CollectionItemAdapter(squareBean.list, showMyAttention);
            itemAdapter.setRemoveFromCollectionListener(new CollectionItemAdapter.RemoveFromCollectionListener() {
                @Override
                public void collectionApps(boolean islocation, ServiceBean.SquareItemBean bean) {
                    if (removeFromCollectionListener != null) {
                        // islocation false means the item left the collection. An emptied section
                        // gets a full rebind so the placeholder shows. refresh then clears the
                        // flag on every copy of the item before the outer listener is told.
                        if (!islocation){
                            if (squareBean.list.isEmpty()) {
                                notifyDataSetChanged();
                            }
                            refresh(bean);
                        }
                        removeFromCollectionListener.collectionApps(islocation, bean);
                    }
                }

                @Override
                public boolean canAdd() {
                    // Adding is refused while no outer listener is set.
                    boolean canAdd = false;
                    if (removeFromCollectionListener != null) {
                        canAdd = removeFromCollectionListener.canAdd();
                    }
                    return canAdd;
                }

                @Override
                public void onItemMove(List<ServiceBean.SquareItemBean> itemBeans) {
                    if (removeFromCollectionListener != null) {
                        removeFromCollectionListener.onItemMove(itemBeans);
                    }
                }
            });
            holder.rv.setAdapter(itemAdapter);
            if (holder.touchHelper != null) {
                holder.touchHelper.attachToRecyclerView(null);
                holder.touchHelper = null;
            }
            if (showMyAttention) {
                CollectionItemTouchHelperCallback touchHelperCallback = new CollectionItemTouchHelperCallback(itemAdapter);
                holder.touchHelper = new ItemTouchHelper(touchHelperCallback);
                holder.touchHelper.attachToRecyclerView(holder.rv);
            }
        }
    }

    /**
     * Scans every section and item. Each item whose id matches bean.id gets isCollection "0" and
     * is notified with its inner index as the payload, so a bean listed in two sections is updated
     * in both.
     */
    public void refresh(ServiceBean.SquareItemBean bean) {
        if (mData != null&&mData.lowerList!=null&&!mData.lowerList.isEmpty()) {
            for (int i = 0; i < mData.lowerList.size(); i++) {
                ServiceBean.AppItemBean appItemBean =mData.lowerList.get(i);
                List<ServiceBean.SquareItemBean> data = appItemBean.list;
                if (data != null && !data.isEmpty()) {
                    for (int j = 0; j < data.size(); j++) {
                        ServiceBean.SquareItemBean itemBean =data.get(j);
                        if (bean.id == itemBean.id){
                            itemBean.isCollection= "0";
                            notifyItemChanged(i,j);
                        }
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mData!=null&&mData.lowerList!=null){
            count = mData.lowerList.size();
        }
        return count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView desc;
        RecyclerView rv;
        View empty;
        ImageView icon;
        ItemTouchHelper touchHelper;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.title_desc);
            rv = itemView.findViewById(R.id.rv);
            empty = itemView.findViewById(R.id.empty_tv);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
