/*
 * Serves a caller-supplied list of fragments to a ViewPager as state-saving pages and lets one
 * page be swapped in place. setTabs must run before getItem, which indexes the list directly;
 * getCount gives 0 while the list is null or empty. refreshHealthTab replaces the fragment at a
 * position and ignores -1 and out-of-range positions. getItemPosition answers POSITION_NONE for
 * FailureFragment, NMGWebviewFragment and DemoCodeFragment pages, so the pager recreates those
 * pages after notifyDataSetChanged.
 */
package com.caldanor.icity.buscode.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caldanor.icity.buscode.view.FailureFragment;

import java.util.List;

public class CodePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public List<Fragment> getFragments() {
        return mFragments;
    }

    public CodePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTabs(List<Fragment> tabs) {
        mFragments = tabs;
        notifyDataSetChanged();
    }

    public void refreshHealthTab(Fragment fragment, int position) {
        if (position != -1) {
            if (position < mFragments.size()) {
                mFragments.remove(position);
                mFragments.add(position, fragment);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return (mFragments == null || mFragments.isEmpty()) ? 0 : mFragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object.getClass().getName().equals(FailureFragment.class.getName())
                || object.getClass().getSimpleName().contains("NMGWebviewFragment")
                || object.getClass().getSimpleName().contains("DemoCodeFragment")) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }
}
