/*
 * Backs a ViewPager with ServiceDetailFragment pages matched by index to ServiceBean entries,
 * whose names serve as titles. Content changes only through setData, which clears the old lists,
 * removes all fragments from the FragmentManager in one transaction and stores the new lists.
 * Since getItemPosition returns POSITION_NONE, notifyDataSetChanged then recreates every page.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.busi_msb_banshi.ServiceDetailFragment;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;

import java.util.List;

public class ServiceAdapter extends FragmentStatePagerAdapter {
    private List<ServiceBean> itemBeans;

    public List<ServiceBean> getItemBeans() {
        return itemBeans;
    }
    /**
     * getItem reads this list while getCount reads itemBeans, so both must hold the same pages in
     * the same order.
     */
    private List<ServiceDetailFragment> mServiceDetailFragments;
   private FragmentManager mServiceFragmentManager;

    public ServiceAdapter(@NonNull FragmentManager fm) {
        super(fm);
        mServiceFragmentManager = fm;
    }

    /**
     * Null here plus an empty restoreState means no page state is kept across a save/restore
     * cycle.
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
     * Clearing the old lists in place means a caller reusing the same list instance would hand in
     * an already emptied list.
     */
    public void setData(List<ServiceBean> itemBeans, List<ServiceDetailFragment> fragments) {
        try {
            if (this.itemBeans != null) {
                this.itemBeans.clear();
            }
            if (this.mServiceDetailFragments != null) {
                this.mServiceDetailFragments.clear();
            }

            // Every fragment the manager holds is removed, including ones not created by this
            // adapter, and the commit runs asynchronously. Failures are printed only, so the
            // assignments below always run.
            if (mServiceFragmentManager != null) {
                List<Fragment> fragmentList = mServiceFragmentManager.getFragments();
                if (fragmentList != null) {
                    FragmentTransaction beginTransaction = mServiceFragmentManager.beginTransaction();
                    for (int i = 0; i < fragmentList.size(); i++) {
                        beginTransaction.remove(fragmentList.get(i));
                    }
                    beginTransaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.itemBeans = itemBeans;
        this.mServiceDetailFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogProxy.e("ServiceAdapter","ServiceAdapter------>destroyItem");
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 告诉 ViewPager 每次需要重新加载页面
        return POSITION_NONE;
    }
}
