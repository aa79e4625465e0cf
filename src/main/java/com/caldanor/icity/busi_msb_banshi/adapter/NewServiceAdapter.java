/*
 * Pages a ViewPager through ServiceDetailsFragment instances, one per ServiceBean, titling each
 * page with the bean's name. setData is the only way content arrives. It empties the old lists,
 * removes every fragment the FragmentManager holds, stores the new pair and, because
 * getItemPosition returns POSITION_NONE, makes every page rebuild.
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
import com.caldanor.icity.busi_msb_banshi.ServiceDetailsFragment;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;

import java.util.List;

public class NewServiceAdapter extends FragmentStatePagerAdapter {
    private List<ServiceBean> itemBeans;

    public List<ServiceBean> getItemBeans() {
        return itemBeans;
    }
    /**
     * This list is index-aligned with itemBeans. getCount comes from itemBeans, so this list needs
     * at least as many entries or getItem fails.
     */
    private List<ServiceDetailsFragment> mServiceDetailFragments;
   private FragmentManager mServiceFragmentManager;

    public NewServiceAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mServiceFragmentManager = fragmentManager;
    }

    /**
     * saveState returns null and restoreState ignores its input, so no fragment state survives a
     * save/restore and pages come only from setData.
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
     * The previous lists are cleared in place. Callers must pass new list instances, since passing
     * the old one again empties it before it is stored.
     */
    public void setData(List<ServiceBean> itemBeans, List<ServiceDetailsFragment> fragments) {
        try {
            if (this.itemBeans != null) {
                this.itemBeans.clear();
            }
            if (this.mServiceDetailFragments != null) {
                this.mServiceDetailFragments.clear();
            }

            // This removes every fragment the manager holds, not only this pager's pages, and
            // commit applies asynchronously. Any exception is printed, and the new data is still
            // applied below.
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
