/*
 * Drives a ViewPager with ServiceThemeFragment pages paired by index with ServiceGroupBean
 * entries, whose names supply titles. setData replaces both lists, and with POSITION_NONE every
 * page is recreated afterwards. Existing fragments stay in the FragmentManager, since nothing here
 * removes them.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.busi_msb_banshi.ServiceThemeFragment;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.List;

public class ServiceThemeAdapter extends FragmentStatePagerAdapter {
    private List<ServiceGroupBean> itemBeans;

    public List<ServiceGroupBean> getItemBeans() {
        return itemBeans;
    }
    /**
     * getItem indexes this list by page position, while the count comes from itemBeans, so this
     * list must be at least as long.
     */
    private List<ServiceThemeFragment> mServiceDetailFragments;

    public ServiceThemeAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Nothing is saved or restored, so pages exist only after setData has run.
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
     * Both old lists are emptied in place first, so passing the same instances back leaves zero
     * pages.
     */
    public void setData(List<ServiceGroupBean> itemBeans, List<ServiceThemeFragment> fragments) {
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
