/*
 * Shows recommended services in a three-column grid and lets the user swap it for another randomly
 * chosen group from the RecommendBean's lower list. updateData draws one group.
 * updateRecommendBean supplies the groups and the position of the last one shown, which onClick
 * reads and updates, so it must be set before the refresh control is tapped. Item taps go through
 * JumpHelper with the current type.
 */
package com.caldanor.busi_home.module;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.HeadItemAdapter;
import com.caldanor.busi_home.adapter.RecommendItemAdapter;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.RecommendBean;
import com.caldanor.busi_home.widget.GridItemDecoration;

import java.util.List;
import java.util.Random;

/**
 * 简介: 推荐服务
 */
public class RecommendModule extends BaseModule implements HeadItemAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the candidate groups. Its position field records the group shown last.
     */
    private RecommendBean mRecommendBean;
    private OnRefreshRecommendListener mOnRefreshRecommendListener;
    private String mType;

    public void setOnRefreshRecommendListener(OnRefreshRecommendListener onRefreshRecommendListener) {
        mOnRefreshRecommendListener = onRefreshRecommendListener;
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_recommend;
    }

    public RecommendModule(HomePageFragment fragment) {
        super(fragment);
        rootView.findViewById(R.id.home_recommend_click).setOnClickListener(this);
    }

    public void updateType(String mHomePageType) {
        this.mType = mHomePageType;
    }

    /**
     * 加载当前的选项卡的数据
     */
    public void updateData(List<HomePageItemBean> data, String title) {
        // The title is set even when data is empty. Empty data leaves the previous grid untouched.
        RecyclerView recyclerView = rootView.findViewById(R.id.home_recommend_recycler);
        TextView titleView = rootView.findViewById(R.id.home_recommend_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (data == null || data.size() == 0) {
            return;
        }
        // A new layout manager and adapter are created on every call. The decoration is added only
        // once, so repeated calls do not stack spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        RecommendItemAdapter adapter = new RecommendItemAdapter(mType);
        adapter.setList(data);
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new GridItemDecoration(context, 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置当前要切换的推荐数据对象
     */
    public void updateRecommendBean(RecommendBean recommendBean) {
        // A null bean keeps the previous one.
        if (recommendBean != null) mRecommendBean = recommendBean;
    }

    @Override
    public void onItemClick(HomePageItemBean data, int position) {
        // The tapped position is passed straight through to the jump.
        JumpHelper.setICityBean2Jump(homeFragment.getString(R.string.home_tab_title) + "_顶部服务", data, mType, position);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.home_recommend_click) {
            int refreshPosition = mRecommendBean.position; // 之前刷新的索引
            List<RecommendBean.RecommendBeanDetail> lowerList = mRecommendBean.getLowerList();
            // This needs at least two groups: with only one, the retry loop could never find a
            // different index, so nothing happens.
            if (lowerList != null && lowerList.size() > 1) {
                // The draw repeats until the index differs from the last one. Example: with three
                // groups and a last position of 1, a draw of 1 is retried, while a draw of 0 or 2
                // is kept and saved back.
                int newPosition = new Random().nextInt(lowerList.size()); // 新的刷新索引
                while (refreshPosition == newPosition) { // 刷新过程中随机索引值不能相等
                    newPosition = new Random().nextInt(lowerList.size());
                }
                RecommendBean.RecommendBeanDetail bd = lowerList.get(newPosition);
                mRecommendBean.position = newPosition;
                // The chosen group's items and title replace the grid through updateData.
                updateData(bd.getValue(), bd.getModuleTitle());
            }
        }
    }

    public interface OnRefreshRecommendListener {
        void onRefreshRecommend();
    }
}
