package com.caldanor.icity.search.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.skeleton.Skeleton;
import com.caldanor.icity.base.view.skeleton.ViewGroupSkeletonScreen;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.presenter.SearchPresenter;
import com.caldanor.icity.search.view.IcitySearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result page of the general search. The answer to a full search (position 0) is an array of
 * groups {title, code, count, list}: it becomes an "all" tab holding every group and one tab per
 * group code, whose rows are asked for the first time that tab is shown. An answer for another
 * position goes to the tab at that position.
 */
public class SearchFragment extends BaseFragment {
    private static final String TAG = "SearchFragment";
    public ViewGroupSkeletonScreen mSkeletonScreen;
    private SearchPresenter mSearchPresenter;
    private IcitySearchActivity mActivity;
    private LinearLayout mTabBar;
    private View mContent;
    private final List<SearchResultFragment> mTabs = new ArrayList<>();
    private final List<TextView> mTabViews = new ArrayList<>();
    private int mCurrent;
    private String mPendingData;
    private String mPendingKey;

    public static SearchFragment getInstance(SearchPresenter searchPresenter, IcitySearchActivity activity) {
        SearchFragment fragment = new SearchFragment();
        fragment.mSearchPresenter = searchPresenter;
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabBar = view.findViewById(R.id.search_tabs);
        mContent = view.findViewById(R.id.search_tab_content);
        // The first search is already running when this page is made.
        mSkeletonScreen = Skeleton.bind(mContent).load(R.layout.search_layout_search_result_skeleton).show();
        if (mPendingData != null) {
            mSkeletonScreen.hide();
            buildTabs(mPendingData, mPendingKey);
            mPendingData = null;
        }
    }

    /**
     * Called with the presenter's answer; position is the tab that asked (0 for a new search).
     */
    public void setData(boolean success, JSONObject result, int position, String key) {
        if (mSkeletonScreen != null) {
            mSkeletonScreen.hide();
        }
        if (!success || result == null) {
            UIToolKit.getInstance().showToastShort(mActivity, mActivity.getString(R.string.common_error_server));
            return;
        }
        String data = result.optString("data");
        if (position > 0 && position < mTabs.size()) {
            mTabs.get(position).showSearchResult(data, position);
        } else if (mTabBar == null) {
            mPendingData = data;
            mPendingKey = key;
        } else {
            buildTabs(data, key);
        }
    }

    private void buildTabs(String data, String key) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (SearchResultFragment tab : mTabs) {
            transaction.remove(tab);
        }
        mTabs.clear();
        mTabViews.clear();
        mTabBar.removeAllViews();
        addTab(transaction, "全部", "full", data, key);
        JSONArray groups = null;
        try {
            groups = new JSONArray(data);
        } catch (Exception e) {
            // not a group list: related words or nothing; only the "all" tab is shown
        }
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group != null) {
                    addTab(transaction, group.optString("title"), group.optString("code"), "", key);
                }
            }
        }
        mTabBar.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
        mCurrent = 0;
        transaction.show(mTabs.get(0)).commitAllowingStateLoss();
        markTab();
    }

    private void addTab(FragmentTransaction transaction, String title, String type, String data, String key) {
        int position = mTabs.size();
        SearchResultFragment tab = SearchResultFragment.getInstance(mSearchPresenter, mActivity);
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("key", key);
        bundle.putString("mType", type);
        bundle.putInt("position", position);
        tab.setArguments(bundle);
        if (position == 0) {
            tab.setOnTabChangeListener(this::selectTab);
        }
        mTabs.add(tab);
        transaction.add(R.id.search_tab_content, tab);
        if (position > 0) {
            transaction.hide(tab);
        }
        TextView tabView = new TextView(getContext());
        tabView.setText(title);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tabView.setPadding(pad, pad, pad, pad);
        tabView.setOnClickListener(v -> selectTab(position));
        mTabViews.add(tabView);
        mTabBar.addView(tabView);
    }

    /**
     * Shows the tab at position; a tab shown for the first time asks for its rows.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= mTabs.size() || position == mCurrent) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .hide(mTabs.get(mCurrent))
                .show(mTabs.get(position))
                .commitAllowingStateLoss();
        mCurrent = position;
        markTab();
    }

    private void markTab() {
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setTextColor(i == mCurrent ? Color.parseColor("#4876FF") : Color.parseColor("#333333"));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_from_home_title);
    }

    @Override
    public String getViewName() {
        return TAG;
    }
}
