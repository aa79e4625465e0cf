/*
 * Backs a ViewPager with a list of fragments and optional tab titles. setFragments can swap in a
 * whole new set of pages at runtime by first removing the old fragments from the FragmentManager.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.sc_base.CollectionUtils;

public class VideoPagerAdapter extends FragmentPagerAdapter
{
    private List<String> mTitles;
    List<Fragment> fragmentList = new ArrayList<Fragment>();

    public VideoPagerAdapter(FragmentManager fm, List<Fragment> mlist)
    {
        super(fm);
        fragmentList = mlist;
    }

    public VideoPagerAdapter(FragmentManager fm, List<Fragment> mlist, List<String> titles)
    {
        super(fm);
        fragmentList = mlist;
        mTitles = titles;
    }

    /**
     * FragmentPagerAdapter reuses a fragment it finds in the manager by its page tag instead of
     * calling getItem. Removing the old fragments, and running the removal at once with
     * executePendingTransactions, makes the pager ask getItem for the new ones after
     * notifyDataSetChanged.
     */
    public void setFragments(FragmentManager fm, List<Fragment> fragments, List<String> titles)
    {
        mTitles = titles;
        if (this.fragmentList != null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragmentList)
            {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        this.fragmentList = fragments;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Without titles every tab gets a single space; with titles, the list must have at least
        // as many entries as there are fragments.
        return CollectionUtils.isNullOrEmpty(mTitles) ? " " : mTitles.get(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragmentList.get(position);
    }

    @Override
    public int getCount()
    {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

}
