/*
 * Pages through a prepared list of RecyclerViews, one per page, and gives the tab strip titles and
 * subtitles from a parallel list of ServiceBean. The page count follows recyclerViews alone, so
 * mData may be shorter, and pages without a matching bean get empty titles.
 */
package com.caldanor.busi_home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.PagerSlidingTabStrip;

import java.util.List;

public class ServiceAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {

    private List<RecyclerView> recyclerViews;
    private List<ServiceBean> mData;

    public ServiceAdapter(List<RecyclerView> recyclerViews, List<ServiceBean> mData) {
        this.recyclerViews = recyclerViews;
        this.mData = mData;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view instance is added each time and also returned as the page key, which is
        // why isViewFromObject compares by identity.
        container.addView(recyclerViews.get(position));
        return recyclerViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Removes the page view from the container but keeps it in the list, so it can be added
        // again later.
        container.removeView(recyclerViews.get(position));

    }

    @Override
    public int getCount() {
        if (recyclerViews != null && !recyclerViews.isEmpty()) {
            return recyclerViews.size();
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of mData return an empty title instead of failing, e.g. three
        // pages with two beans give the third tab "".
        if (position >= mData.size()) {
            return "";
        }
        return mData.get(position).getModuleMaintitle();
    }

    @Override
    public String getTitle(int position) {
        if (position >= mData.size()) {
            return "";
        }
        return mData.get(position).getModuleMaintitle();
    }

    @Override
    public String getDesc(int position) {
        // Same guard as the titles, but this returns the bean's subtitle for the tab description.
        if (position >= mData.size()) {
            return "";
        }
        return mData.get(position).getModuleSubtitle();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
