/*
 * Shows up to eleven service entries followed by one fixed "more" tile, and reports taps to a
 * listener registered by the caller. setData copies and trims the incoming list, appends a
 * placeholder bean for the "more" tile and redraws everything. onBindViewHolder gives each holder
 * its position and whether it is the last row, and the holder keeps both so its click handler can
 * report them later. The last row is always treated as "more", so nothing real shows until setData
 * has run.
 */
package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门服务列表adapter
 */
public class HotServiceAdapter extends RecyclerView.Adapter<HotServiceAdapter.ShortcutViewHolder> {
    public static final String TAG = "HotServiceAdapter";
    /**
     * Cap on real entries; with the appended "more" tile the list holds at most 12 rows, e.g. 15
     * input items become the first 11 plus "more".
     */
    private static final int MAX_ICON = 11;
    private final Context context;
    private final List<HomePageItemBean> itemList;

    /**
     * Only one listener is held; a later addOnItemClickListener call replaces the earlier one, and
     * while it is null taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public HotServiceAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setData(List<HomePageItemBean> list) {
        itemList.clear();
        // The list must be non-null; items past MAX_ICON are dropped, and an empty list still
        // yields one row, the "more" tile.
        if (list.size() > MAX_ICON) {
            itemList.addAll(list.subList(0, MAX_ICON));
        } else {
            itemList.addAll(list);
        }
        // The placeholder's name and null image are never drawn, because bind builds the "more"
        // tile from resources based only on its position.
        HomePageItemBean more = new HomePageItemBean();
        more.name = ResourcesUtil.getString(context, R.string.home_shortcut_more);
        more.imageUrl = null;
        itemList.add(more);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void onItemClick(boolean isMore, int position) {
        if (itemClickListener != null) {
            // For the "more" tile the listener receives a null item, so receivers must check
            // isMore before reading it.
            itemClickListener.onItemClick(isMore, isMore ? null : itemList.get(position), position);
        }
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_module_hot_service_item, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        HomePageItemBean item = itemList.get(position);
        // The last position is flagged as "more"; with 3 input items the count is 4 and position 3
        // is the "more" tile.
        holder.bind(position, position == getItemCount() - 1, item);
    }

    public interface OnItemClickListener {
        void onItemClick(boolean isMore, HomePageItemBean item, int position);
    }

    class ShortcutViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIconView;
        final ImageView mIcon;
        final TextView mTitle;

        private boolean isMore;
        private int position;

        public ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.home_shortcut_icon);
            mIcon = itemView.findViewById(R.id.home_shortcut_star);
            mTitle = itemView.findViewById(R.id.home_shortcut_title);
            // The listener is created once per holder and reads the fields written by bind at
            // click time, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(v -> {
                onItemClick(isMore, position);
            });
        }

        public void bind(int position, boolean isMore, HomePageItemBean bean) {
            this.position = position;
            this.isMore = isMore;
            if (isMore) {
                mTitle.setText(ResourcesUtil.getString(context, R.string.home_shortcut_more));
                mIconView.setImageResource(R.drawable.home_shortcut_more);
                if (mIcon.getVisibility() == View.VISIBLE) {
                    mIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // A null name is shown as empty text rather than left as the recycled holder's old
                // title.
                mTitle.setText(bean.name == null ? "" : bean.name);
                PictureUtils.loadPictureIntoViewAndDefaut(
                        context,
                        bean.getImageUrl(),
                        mIconView,
                        R.drawable.square_icon_default,
                        R.drawable.square_icon_default
                );

                // The badge view is shown only for beans with a non-empty iconUrl; both branches
                // set visibility because recycled holders keep their previous row's state, and
                // INVISIBLE keeps the badge's space in the layout.
                if (!TextUtils.isEmpty(bean.iconUrl)) {
                    if (mIcon.getVisibility() == View.INVISIBLE) {
                        mIcon.setVisibility(View.VISIBLE);
                    }
                    PictureUtils.loadCityLogoIntoView(context, bean.iconUrl, mIcon);
                } else {
                    if (mIcon.getVisibility() == View.VISIBLE) {
                        mIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
