/*
 * Supplies a ViewPager with ready-made RecyclerView pages and gives each tab the module name at
 * the same index. The two lists are matched by position. The page count comes from recyclerViews
 * alone, and titles fall back to an empty string where mData is null or shorter.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.caldanor.comp_user_center.view.PagerSlidingTabStrip;

import java.util.List;

public class CardAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {

    private List<RecyclerView> recyclerViews;
    private List<NeiMnegGuModuleInfoBean> mData;

    public CardAdapter(List<RecyclerView> recyclerViews, List<NeiMnegGuModuleInfoBean> mData) {
        this.recyclerViews = recyclerViews;
        this.mData = mData;
    }

    /**
     * Adds the prebuilt page for this position to the container and returns that same view as the
     * page key, which isViewFromObject then compares by identity.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(recyclerViews.get(position));
        return recyclerViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return recyclerViews == null || recyclerViews.isEmpty() ? 0 : recyclerViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * This method and getTitle return the same module name for an index, so the pager and the tab
     * strip show the same text.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position).getModuleName();
        }
        return "";
    }

    @Override
    public String getTitle(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position).getModuleName();
        }

        return "";
    }

    /**
     * Returns an empty string for every position, whether or not mData has an entry there.
     */
    @Override
    public String getDesc(int position) {
        if (mData != null && position < mData.size()) {
            return "";
        }
        return "";
    }
}
