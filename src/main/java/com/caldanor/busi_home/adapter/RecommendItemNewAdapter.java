/*
 * Shows image-only cards whose size comes from the screen width, and each card opens its target
 * through JumpHelper with the module type given to the constructor. The size is recalculated on
 * every bind before the image loads, so recycled holders always get the current dimensions.
 * setList only swaps the list reference, while refreshView diffs the old and new lists and
 * dispatches the changes.
 */
package com.caldanor.busi_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.ICityDiffCallBack;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class RecommendItemNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<HomePageItemBean> mList;
    private String mModuleType;

    public RecommendItemNewAdapter(String moduleType) {
        this.mModuleType = moduleType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final HomePageItemBean bean = getItem(position);
            ViewHolder itemHolder = (ViewHolder) holder;
            ViewGroup.LayoutParams paramsImage = itemHolder.icon.getLayoutParams();
            // The width is half of the screen width minus 56dp, and the height keeps a 320:140
            // ratio; e.g. a 1080 px screen at 3x density gives (1080 - 168) / 2 = 456 px wide and
            // 456 * 140 / 320 = 199 px high after integer division.
            paramsImage.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 56)) / 2;
            paramsImage.height = paramsImage.width * 140 / 320;
            // 设置控件高度
            itemHolder.icon.setLayoutParams(paramsImage);

            // A null bean still gets the new size but keeps the recycled holder's previous image
            // and click listener.
            if (null != bean) {
                PictureUtils.loadPictureIntoView(itemHolder.icon.getContext(), bean.getImageUrl(), itemHolder.icon, R.drawable.square_icon_default);
                // A new listener per bind captures this row's bean and position;
                // NoDoubleClickListener filters repeated taps.
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        JumpHelper.setICityBean2Jump("首页_cards", bean, mModuleType, position);
                    }
                });
            }

        }
    }


    public void setList(List<HomePageItemBean> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        if (null == mList || mList.isEmpty()) {
            return 0;
        }

        return mList.size();
    }

    public HomePageItemBean getItem(int position) {
        if (null != mList && !mList.isEmpty()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
        }
    }

    public void refreshView(List<HomePageItemBean> list) {
        // The diff runs against the old list before mList is replaced; false turns off move
        // detection.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ICityDiffCallBack(mList, list), false);
        mList = list;
        diffResult.dispatchUpdatesTo(this);
    }
}
