/*
 * Hosts three meeting pages (saved, recent and new) in a ViewPager under a shared title bar and a
 * row of tab views. The tab row and the pager are kept in step both ways. Choosing a tab through
 * ViewSelectGroup moves the pager, and changing the page selects the matching tab and updates the
 * title and Edit label. The Edit text and the select-all control act on whichever saved or recent
 * page is current, through that fragment's toggleEdit, isShowEdit and choseAll. Edit mode hides
 * the tab row. The child fragments are created in the pager's getItem, and restored ones are kept
 * from instantiateItem.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.widget.ViewSelectGroup;

public class MeetingFragment extends BaseFragment {
    /**
     * These positions serve both as pager page indexes and as the order of the tab views in llTab.
     */
    private static final int TAB_MEET_COLLECTION = 0;
    private static final int TAB_MEET_RECENT = 1;
    private static final int TAB_MEET_NEW = 2;

    protected TextView tvEdit, tvTitle;
    protected ViewPager viewPager;
    protected LinearLayout llTab;
    protected CheckedTextView ctvChoseAll;

    private ViewSelectGroup tabGroup;
    protected MeetPagerAdapter pagerAdapter;
    protected NewMeetFragment newMeetFragment;
    protected RecentMeetFragment recentMeetFragment;
    protected CollectionMeetFragment collectionMeetFragment;

    /**
     * Android re-creates fragments through a public no-argument constructor, so one is kept.
     */
    public MeetingFragment() {
    }

    /**
     * @return A new instance of fragment MeetingFragment.
     */
    public static MeetingFragment newInstance() {
        MeetingFragment fragment = new MeetingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recent_meet;
    }

    @Override
    public void initView() {
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvEdit = rootView.findViewById(R.id.tv_edit);
        viewPager = rootView.findViewById(R.id.viewPager);
        llTab = rootView.findViewById(R.id.ll_tab);
        ctvChoseAll = rootView.findViewById(R.id.ctv_chose_all);


        // Every Edit tap first resets select-all to unchecked. So leaving edit mode calls
        // choseAll(false), which clears any checks.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = viewPager.getCurrentItem();
                ctvChoseAll.setChecked(false);
                ctvChoseAll.setText(R.string.meeting_chose_all);
                // The new-meeting page has no branch here, and setTitleText hides tvEdit on that
                // page.
                if (selectIndex == TAB_MEET_COLLECTION && collectionMeetFragment != null) {
                    collectionMeetFragment.toggleEdit();
                    // The mode is read back after toggleEdit, because toggleEdit can refuse, for
                    // example on an empty list, and leave the mode unchanged.
                    // The tab row is hidden while editing and comes back when editing ends.
                    showEditState(collectionMeetFragment.isShowEdit());
                    if (!collectionMeetFragment.isShowEdit()) {
                        // ctvChoseAll was reset above, so this always passes false.
                        collectionMeetFragment.choseAll(ctvChoseAll.isChecked());
                    }
                } else if (selectIndex == TAB_MEET_RECENT && recentMeetFragment != null) {
                    recentMeetFragment.toggleEdit();
                    showEditState(recentMeetFragment.isShowEdit());
                    if (!recentMeetFragment.isShowEdit()) {
                        recentMeetFragment.choseAll(ctvChoseAll.isChecked());
                    }
                }
            }
        });

        ctvChoseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so it is toggled by hand. The
                // label then names what the next tap will do: when checked, it shows the
                // select-none text.
                ctvChoseAll.toggle();
                boolean isChecked = ctvChoseAll.isChecked();
                if (isChecked) {
                    ctvChoseAll.setText(R.string.meeting_chose_none);
                } else {
                    ctvChoseAll.setText(R.string.meeting_chose_all);
                }
                int selectIndex = viewPager.getCurrentItem();
                if (selectIndex == TAB_MEET_COLLECTION && collectionMeetFragment != null) {
                    collectionMeetFragment.choseAll(isChecked);
                } else if (selectIndex == TAB_MEET_RECENT && recentMeetFragment != null) {
                    recentMeetFragment.choseAll(isChecked);
                }
            }
        });

        tabGroup = new ViewSelectGroup();
        tabGroup.setListener(new ViewSelectGroup.OnSelectChangeListener() {
            @Override
            public void onViewSelectChanged(View view, int index) {
                try {
                    // Switches the page without animation; any exception is only printed.
                    viewPager.setCurrentItem(index, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tab views are registered in child order, so child i selects page i, and their count is
        // also the pager's page count.
        int n = llTab.getChildCount();
        for (int i = 0; i < n; i++) {
            View tab = llTab.getChildAt(i);
            tabGroup.addView(tab);
        }
        tabGroup.setSelectedIndex(0);

        pagerAdapter = new MeetPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // On each page change, the tab highlight, title and Edit label are refreshed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabGroup.setSelectedIndex(position);
                setTitleText(position);
            }
        });
    }

    /**
     * The Edit label, the select-all control and the tab row as a page's edit mode wants them:
     * editing shows the complete label and the select-all control and hides the tab row.
     */
    private void showEditState(boolean editing) {
        tvEdit.setText(editing ? R.string.complete : R.string.meeting_collection_edit);
        ctvChoseAll.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
        llTab.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    /**
     * The Edit label follows the new page's own edit state, so a page left in edit mode still
     * shows the complete text when selected again.
     */
    private void setTitleText(int position) {
        switch (position) {
            case TAB_MEET_RECENT:
                tvTitle.setText(R.string.meeting_recent);
                showEditState(recentMeetFragment.isShowEdit());
                tvEdit.setVisibility(View.VISIBLE);
                break;
            case TAB_MEET_COLLECTION:
                tvTitle.setText(R.string.meeting_collection);
                showEditState(collectionMeetFragment.isShowEdit());
                tvEdit.setVisibility(View.VISIBLE);
                break;
            case TAB_MEET_NEW:
                tvTitle.setText(R.string.meeting_new);
                tvEdit.setVisibility(View.GONE);
                ctvChoseAll.setVisibility(View.INVISIBLE);
                llTab.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Serves the fragments stored in MeetingFragment's fields, so the outer class can call them
     * directly.
     */
    private class MeetPagerAdapter extends FragmentPagerAdapter {

        public MeetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page field that is still null is created here, so on a fresh start the first
            // request creates all three pages at once.
            if (collectionMeetFragment == null) {
                collectionMeetFragment = new CollectionMeetFragment();
            }
            if (recentMeetFragment == null) {
                recentMeetFragment = new RecentMeetFragment();
            }
            if (newMeetFragment == null) {
                newMeetFragment = new NewMeetFragment();
            }

            switch (position) {
                case TAB_MEET_COLLECTION:
                    return collectionMeetFragment;
                case TAB_MEET_RECENT:
                    return recentMeetFragment;
                case TAB_MEET_NEW:
                    return newMeetFragment;
            }

            // Any position outside 0 to 2 falls back to the new-meeting page.
            return newMeetFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof CollectionMeetFragment) {
                collectionMeetFragment = (CollectionMeetFragment) item;
            } else if (item instanceof RecentMeetFragment) {
                recentMeetFragment = (RecentMeetFragment) item;
            } else if (item instanceof NewMeetFragment) {
                newMeetFragment = (NewMeetFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // The page count follows the number of tab views registered in tabGroup.
            return tabGroup.getViewCount();
        }
    }
}
