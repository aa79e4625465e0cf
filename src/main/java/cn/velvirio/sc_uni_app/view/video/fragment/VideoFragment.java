/*
 * Hosts the four-page camera screen: a ViewPager of child fragments kept in step with a segment
 * tab bar, a search overlay over camera devices, and an unread dot fed by a push broadcast.
 * initView runs setup in order. Views are bound first, then pages and tabs are built, then search
 * is wired, then the receiver is registered. Search swaps the toolbar, search box and pager for a
 * background view while it is open and restores them when it closes. The push receiver and the dot
 * logic both find the push page by its position in fragmentList, so page order matters beyond
 * display.
 */
package cn.velvirio.sc_uni_app.view.video.fragment;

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
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.video.activity.VideoInfoActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoPagerAdapter;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoSearchAdapter;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * @Description:监控fragment
 */

public class VideoFragment extends BaseFragment {


    ViewPager mVpVideo;
    SegmentTabLayout mSltVideoTag;
    MaterialSearchView mSearchView;
    Toolbar mTbVideolist;
    TextView background;
    /**
     * Titles are in the same order as the pages added in initFragment, and the same index is used
     * for a tab and its page.
     */
    private String[] mTitles = {" 监控 ", " 最近 ", " 收到 ", " 收藏 "};
    private VideoPagerAdapter adapter;
    FrameLayout mFlSearch;
    private List<Fragment> fragmentList = new ArrayList<>();
    private VideoSearchAdapter searchAdapter;
    private List<VideoLayerInfo> searchResultVideLists = new ArrayList<>();
    private BroadcastReceiver pushBroadcastReceiver;

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_videolist;
    }

    @Override
    public void initView() {
        initBindView();
        initFragment();
        initSearch();
        initBrocast();
        // Loads the received page (index 2) and shows or hides the tab dot depending on whether
        // unread items exist.
        if (fragmentList.get( 2 ) instanceof PushVideoFragment) {
            PushVideoFragment pushVideoFragment = (PushVideoFragment) fragmentList.get( 2 );
            pushVideoFragment.getData();
            if (pushVideoFragment.isExistNotRead()) {
                showDot();
            }else {
                hideDot();
            }
        }
    }

    private void initBindView() {
        mVpVideo = rootView.findViewById( R.id.vp_video );
        mSearchView = rootView.findViewById( R.id.search_view );
        mSltVideoTag = rootView.findViewById( R.id.slt_video_tag );
        mFlSearch = rootView.findViewById( R.id.fl_search );
        mTbVideolist = rootView.findViewById( R.id.tb_videolist );
        background = rootView.findViewById( R.id.background );

        // Tapping the search box hides the toolbar, the box itself and the pager, then opens the
        // search view over a visible background. onSearchViewClosed undoes each of these steps.
        mFlSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTbVideolist.setVisibility( View.GONE );
                mFlSearch.setVisibility( View.GONE );
                mSearchView.showSearch();
                mVpVideo.setVisibility( View.GONE );
                background.setVisibility( View.VISIBLE );
            }
        } );

    }

    private void initFragment() {
        fragmentList.add( new VideoListFragment() );
        fragmentList.add( new RecentVideoFragment() );
        fragmentList.add( new PushVideoFragment() );
        fragmentList.add( new CollectVideoFragment() );
        // The adapter is built only on the first call, with the child fragment manager, and kept
        // afterwards.
        if (adapter == null) {
            adapter = new VideoPagerAdapter( getChildFragmentManager(), fragmentList, Arrays.asList( mTitles ) );
        }

        mVpVideo.setAdapter( adapter );
        mSltVideoTag.setTabData( mTitles );
        // With four pages and a limit of 3, every page is within reach of any current page. All
        // pages therefore stay attached once created.
        mVpVideo.setOffscreenPageLimit( 3 );
        mVpVideo.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab bar. onTabSelect below does the reverse, and both show
                // the search box only on page 0.
                mSltVideoTag.setCurrentTab( position );
                if(position == 0){
                    mFlSearch.setVisibility( View.VISIBLE );
                }else{
                    mFlSearch.setVisibility( View.GONE );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        } );
        mSltVideoTag.setOnTabSelectListener( new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mVpVideo.setCurrentItem( position );
                // 只有监控页显示搜索框
                if(position == 0){
                    mFlSearch.setVisibility( View.VISIBLE );
                }else{
                    mFlSearch.setVisibility( View.GONE );
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        } );
    }

    private void initBrocast() {
        pushBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Relies on PushVideoFragment being the third page added in initFragment; a
                // different order would break this cast.
                if (intent.getAction().equals( NotificationReceiver.ACTION_PUSH_CAMERA )) {
                    PushVideoFragment pushVideoFragment = (PushVideoFragment) fragmentList.get( 2 );
                    pushVideoFragment.dealReceiverData();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction( NotificationReceiver.ACTION_PUSH_CAMERA );
        // Registered on mContext during initView and released in onDestroy on the same context.
        mContext.registerReceiver( pushBroadcastReceiver, filter );
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens when initView never ran, so nothing was
        // registered.
        if (pushBroadcastReceiver != null) {
            mContext.unregisterReceiver( pushBroadcastReceiver );
        }
        super.onDestroy();
    }

    private void initSearch() {
        mSearchView.setHint( "搜索" );
        searchAdapter = new VideoSearchAdapter( mContext, R.layout.item_recyc_video_search, searchResultVideLists );
        mSearchView.setAdapter( searchAdapter );

        mSearchView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情页面
                Bundle bundle = new Bundle();
                // Each search result must be Parcelable to pass into VideoInfoActivity.
                bundle.putParcelable( VideoInfoActivity.EXTRA_DATA, (Parcelable) searchAdapter.getItem( position ) );
                startActivity( VideoInfoActivity.class, bundle );
            }
        } );

        mSearchView.setOnQueryTextListener( new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and every text change run the same full device search. Each search
                // replaces the result list and pushes the new list to the adapter.
                searchResultVideLists = VideoDataManager.getInstance().getVideoLayerInfoManager().searchVideoDev( query );
                searchAdapter.updateData( searchResultVideLists );
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchResultVideLists = VideoDataManager.getInstance().getVideoLayerInfoManager().searchVideoDev( newText );
                searchAdapter.updateData( searchResultVideLists );
                return true;
            }
        } );
        mSearchView.setOnSearchViewListener( new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                background.setVisibility( View.GONE );
                mTbVideolist.setVisibility( View.VISIBLE );
                mFlSearch.setVisibility( View.VISIBLE );
                mVpVideo.setVisibility( View.VISIBLE );
            }
        } );
    }

    public void showDot() {
        // Index 2 is the received tab in mTitles; showDot and hideDot both act on that tab.
        mSltVideoTag.showDot( 2 );
    }
    public void hideDot(){
        mSltVideoTag.hideMsg( 2 );
    }

}
