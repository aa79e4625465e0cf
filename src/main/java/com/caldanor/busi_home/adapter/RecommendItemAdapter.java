/*
 * Shows at most the first three service beans as icon-and-name tiles, each opening its target
 * through JumpHelper with the module type given to the constructor. onBindViewHolder fills the
 * tile via bindDataToView and then attaches a new click listener for that row. setList only swaps
 * the list reference, while refreshView diffs the old and new lists and dispatches the changes.
 */
package com.caldanor.busi_home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.ICityDiffCallBack;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class RecommendItemAdapter extends RecyclerView.Adapter<RecommendItemAdapter.ViewHolder> {
    protected List<HomePageItemBean> mList;
    /**
     * Passed unchanged as the third argument of every jump from these tiles.
     */
    private String mModuleType;

    public RecommendItemAdapter(String moduleType) {
        this.mModuleType = moduleType;
    }

    @Override
    public RecommendItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendItemAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_recommend_item_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendItemAdapter.ViewHolder holder, final int position) {
        if (holder instanceof RecommendItemAdapter.ViewHolder) {
            final HomePageItemBean bean = getItem(position);
            bindDataToView(holder, position, bean);
            // A new listener per bind captures this row's bean and position; NoDoubleClickListener
            // filters repeated taps.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    JumpHelper.setICityBean2Jump("首页dazhou_home_douzaiban", bean, mModuleType, position);
                }
            });
        }
    }

    public void setList(List<HomePageItemBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        if (null == mList || mList.isEmpty()) {
            return 0;
        }

        // Only the first three items are ever shown, e.g. a list of 5 gives 3 rows and items 3 and
        // 4 are never bound.
        if (mList.size() > 3) {
            return 3;
        } else {
            return mList.size();
        }

    }


    /**
     * itemBean must be non-null; getItem returns null only for an empty list, and then the count
     * is 0 so this is never reached.
     */
    private void bindDataToView(RecommendItemAdapter.ViewHolder holder, final int position, HomePageItemBean itemBean) {
        //加载图片
        PictureUtils.loadPictureIntoView(holder.icon.getContext(), itemBean.getImageUrl(), holder.icon, R.drawable.square_icon_default);
        //设置文字
        if (!TextUtils.isEmpty(itemBean.name)) {
            // Names longer than six characters are capped at 5 ems and shorter ones at 6, e.g. a
            // 7-character name gets 5; an empty or null name keeps whatever limit the recycled
            // holder had.
            if (itemBean.name.length() > 6) {
                holder.name.setMaxEms(5);
            } else {
                holder.name.setMaxEms(6);
            }
        }

        // The text is set even when the name is empty, which clears the recycled holder's old
        // text.
        holder.name.setText(itemBean.name);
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
        public TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_short_cut_icon);
            name = itemView.findViewById(R.id.tv_short_cut_name);
        }
    }

    /**
     * The diff runs against the old list before mList is replaced; false turns off move detection.
     */
    public void refreshView(List<HomePageItemBean> list) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ICityDiffCallBack(firstThree(mList), firstThree(list)), false);
        mList = list;
        diffResult.dispatchUpdatesTo(this);
    }

    private static List<HomePageItemBean> firstThree(List<HomePageItemBean> list) {
        return (list == null || list.size() <= 3) ? list : list.subList(0, 3);
    }
}
