/*
 * Pages a ViewPager through NewServiceDetailFragment instances paired by index with
 * ServiceGroupBean entries, whose names become page titles. setData swaps both lists, and with
 * POSITION_NONE every page rebuilds. Unlike the ServiceBean pagers, fragments already in the
 * FragmentManager are left in place.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.busi_msb_banshi.NewServiceDetailFragment;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.List;

public class NewServiceThemeAdapter extends FragmentStatePagerAdapter {
    private List<ServiceGroupBean> itemBeans;

    public List<ServiceGroupBean> getItemBeans() {
        return itemBeans;
    }
    /**
     * This list must line up with itemBeans by index and be at least as long, because the page
     * count comes from itemBeans.
     */
    private List<NewServiceDetailFragment> mServiceDetailFragments;

    public NewServiceThemeAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * No state is saved or restored, so pages are rebuilt only from what setData supplied.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Fragment getItem(int position) {
        if (mServiceDetailFragments != null) {
            return mServiceDetailFragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (itemBeans == null) {
            return 0;
        }
        return itemBeans.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (itemBeans != null) {
            return itemBeans.get(position).name;
        }
        return super.getPageTitle(position);
    }

    /**
     * The old lists are cleared in place before the new references are stored. Passing the same
     * list instances again leaves the pager with no pages.
     */
    public void setData(List<ServiceGroupBean> itemBeans, List<NewServiceDetailFragment> fragments) {
        if (this.itemBeans != null) {
            this.itemBeans.clear();
        }
        if (this.mServiceDetailFragments != null) {
            this.mServiceDetailFragments.clear();
        }
        this.itemBeans = itemBeans;
        this.mServiceDetailFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogProxy.e("ServiceThemeAdapter","ServiceThemeAdapter------>destroyItem");
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 告诉 ViewPager 每次需要重新加载页面
        return POSITION_NONE;
    }
}
