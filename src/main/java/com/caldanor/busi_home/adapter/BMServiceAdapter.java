/*
 * Pages a ViewPager through RecyclerViews that the caller has already built, one per position.
 * Each page is added to or removed from the container directly. The RecyclerView itself is
 * returned as the page key, so isViewFromObject is a plain identity check. The tab strip reads
 * icon URL, title and text color for each position from the parallel mData list.
 */
package com.caldanor.busi_home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.PagerSlidingTabStrip;

import java.util.List;

public class BMServiceAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * The number of pages comes only from this list; mData just decorates the tabs.
     */
    private List<RecyclerView> recyclerViews;
    private List<ServiceBean.ServiceBeanDetail> mData;

    public BMServiceAdapter(List<RecyclerView> recyclerViews, List<ServiceBean.ServiceBeanDetail> mData) {
        this.recyclerViews = recyclerViews;
        this.mData = mData;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(recyclerViews.get(position));
        return recyclerViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(recyclerViews.get(position));
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list give zero pages.
        return (recyclerViews == null || recyclerViews.isEmpty()) ? 0 : recyclerViews.size();
    }

    @Override
    public String getPageIconResId(int position) {
        // The bound check lets mData be shorter than the page list. For example, with 3 pages and
        // 2 details, page 2 gets "" for its icon, title and color.
        if (mData != null && position < mData.size())
            return mData.get(position).getModuleImgUrl();

        return "";
    }

    @Override
    public String getTitle(int position) {
        if (mData != null && position < mData.size())
            return mData.get(position).getModuleTitle();

        return "";
    }

    @Override
    public String getTextColor(int position) {
        if (mData != null && position < mData.size())
            return mData.get(position).getModuleTitleColor();

        return "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
