/*
 * Presents four video-list pages in a swipeable pager, kept in step with a segmented tab bar, plus
 * a full-screen search overlay and a listener for pushed-camera broadcasts. initView must run its
 * steps in order: it binds views first, builds the pages, sets up search on the bound views, then
 * registers the receiver. The receiver's target page is found by its position in fragmentList.
 * Search hides the toolbar, search button and pager behind a background view, and closing search
 * restores them. onDestroy unregisters the receiver.
 */
package cn.velvirio.sc_uni_app.view.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.broadcast.NotificationReceiver;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoPagerAdapter;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoSearchAdapter;
import cn.velvirio.sc_uni_app.view.video.fragment.CollectVideoFragment;
import cn.velvirio.sc_uni_app.view.video.fragment.PushVideoFragment;
import cn.velvirio.sc_uni_app.view.video.fragment.RecentVideoFragment;
import cn.velvirio.sc_uni_app.view.video.fragment.VideoListFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * 查看设备列表
 */
public class VideoListActivity extends BaseActivity {

    ViewPager mVpVideo;
    MaterialSearchView mSearchView;
    TextView mTvBack;
    SegmentTabLayout mSltVideoTag;
    FrameLayout mFlSearch;
    Toolbar mTbVideolist;
    TextView background;

    /**
     * Used both as the pager's page titles and as the tab bar labels, so the order must match the
     * order in which initFragment adds the pages.
     */
    private String[] mTitles = {" 监控 ", " 最近 ", " 收到 ", " 收藏 "};
    private List<Fragment> fragmentList = new ArrayList<>();

    private VideoPagerAdapter adapter;
    private BroadcastReceiver pushBroadcastReceiver;

    //搜索
    private VideoSearchAdapter searchAdapter;
    /**
     * Reassigned on every query, so it holds the latest search result rather than the list the
     * adapter was first built with.
     */
    private List<VideoLayerInfo> searchResultVideLists = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_videolist;
    }

    @Override
    public void initView() {
        initBindView();
        initFragment();
        initSearch();
        initBrocast();
        //刷新收到消息界面的小红点,收到消息界面是索引为2的页面
        if (fragmentList.get(2) instanceof PushVideoFragment) {
            PushVideoFragment pushFragment = (PushVideoFragment) fragmentList.get(2);
            pushFragment.getData();
            if (pushFragment.isExistNotRead()) {
                showDot();
            } else {
                hideDot();
            }
        }
    }

    /**
     * Must run before the other init steps, since they all use these fields.
     */
    private void initBindView() {
        mVpVideo = findViewById(R.id.vp_video);
        mSearchView = findViewById(R.id.search_view);
        mTvBack = findViewById(R.id.tv_back);
        mSltVideoTag = findViewById(R.id.slt_video_tag);
        mFlSearch = findViewById(R.id.fl_search);
        mTbVideolist = findViewById(R.id.tb_videolist);
        background = findViewById(R.id.background);

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opening search hides the toolbar, the search button and the pager, and shows the
        // background view over them; onSearchViewClosed reverses each of these steps.
        mFlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTbVideolist.setVisibility(View.GONE);
                mFlSearch.setVisibility(View.GONE);

                mSearchView.showSearch();
                mVpVideo.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initFragment() {
        // Page order matters: index 2 must stay PushVideoFragment because the broadcast receiver
        // casts fragmentList.get(2) to that type.
        fragmentList.add(new VideoListFragment());
        fragmentList.add(new RecentVideoFragment());
        fragmentList.add(new PushVideoFragment());
        fragmentList.add(new CollectVideoFragment());

        // Creates the pager adapter only once, so an existing adapter is reused rather than
        // replaced.
        if (adapter == null) {
            adapter = new VideoPagerAdapter(getSupportFragmentManager(), fragmentList,
                    Arrays.asList(mTitles));
        }

        mVpVideo.setAdapter(adapter);
        mSltVideoTag.setTabData(mTitles);

        // With four pages and a limit of 3, every page stays within range of any selected page, so
        // all fragments stay alive while the user switches tabs.
        mVpVideo.setOffscreenPageLimit(3);
        mVpVideo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the tab highlight and tapping a tab moves the pager, so each
                // control stays in sync with the other. The search button shows only on page 0.
                mSltVideoTag.setCurrentTab(position);
                if (position == 0) {
                    mFlSearch.setVisibility(View.VISIBLE);
                } else {
                    mFlSearch.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSltVideoTag.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mVpVideo.setCurrentItem(position);
                if (position == 0) {
                    mFlSearch.setVisibility(View.VISIBLE);
                } else {
                    mFlSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * 收到推送视频的广播，交给收到页面处理
     */
    private void initBrocast() {
        // The action is checked even though the filter admits only this action, so other intents
        // are ignored.
        pushBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(NotificationReceiver.ACTION_PUSH_CAMERA)) {
                    ((PushVideoFragment) fragmentList.get(2)).dealReceiverData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationReceiver.ACTION_PUSH_CAMERA);
        // Registered in initView and released in onDestroy; the null check there covers an
        // activity destroyed before this method ran.
        registerReceiver(pushBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (pushBroadcastReceiver != null) {
            unregisterReceiver(pushBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 搜索
     */
    private void initSearch() {
        mSearchView.setHint("搜索");
        // The adapter starts with an empty list and is refilled through updateData on each query.
        searchAdapter = new VideoSearchAdapter(this, R.layout.item_recyc_video_search, searchResultVideLists);
        mSearchView.setAdapter(searchAdapter);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle videoInfoBundle = new Bundle();
                // The selected search row is passed to VideoInfoActivity as a Parcelable under
                // EXTRA_DATA. The item therefore has to implement Parcelable, or this cast throws.
                videoInfoBundle.putParcelable(VideoInfoActivity.EXTRA_DATA, (Parcelable) searchAdapter.getItem(i));
                startActivity(VideoInfoActivity.class, videoInfoBundle);
            }
        });
        mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting and typing both run the same full search on the whole query text, so
                // results update on every keystroke. Returning true tells the search view the
                // event was handled.
                searchResultVideLists = VideoDataManager.getInstance()
                        .getVideoLayerInfoManager().searchVideoDev(s);
                searchAdapter.updateData(searchResultVideLists);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchResultVideLists = VideoDataManager.getInstance()
                        .getVideoLayerInfoManager().searchVideoDev(s);
                searchAdapter.updateData(searchResultVideLists);
                return true;
            }
        });
        mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Restores the views hidden by the search button. This includes the search button
                // itself, which can only be tapped while page 0 is showing.
                background.setVisibility(View.GONE);
                mTbVideolist.setVisibility(View.VISIBLE);
                mFlSearch.setVisibility(View.VISIBLE);
                mVpVideo.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open search and stays on this screen. Only a second press
        // leaves the activity.
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
            background.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void showDot() {
        // Shows or clears the unread marker on the tab at index 2 of the tab bar.
        mSltVideoTag.showDot(2);
    }

    public void hideDot() {
        mSltVideoTag.hideMsg(2);
    }


}
