/*
 * Browses the video device tree one layer at a time with a breadcrumb bar, and offers a keyword
 * search over devices. The root layer arrives in the intent. Each tap on a parent node adds a
 * VideoNodeFragment to the pager container and a clickable crumb to mLlParent, while a tap on a
 * leaf opens VideoInfoActivity. Tapping a crumb drops every deeper crumb and fragment and shows
 * that level again. The code relies on a crumb's position in mLlParent, its tag and its fragment's
 * index in mFragmentList matching, with mTvTop as level 0.
 */
package cn.velvirio.sc_uni_app.view.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoSearchAdapter;
import cn.velvirio.sc_uni_app.view.video.fragment.VideoNodeFragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoFieldActivity extends BaseActivity implements VideoNodeFragment.OnNodeClickListener {
    private static final String TAG = VideoFieldActivity.class.getCanonicalName();
    public static final String EXTRA_DATA = "EXTRA_DATA." + VideoFieldActivity.class.getCanonicalName();

    TextView mTvBack;
    TextView mTvTitle;
    Toolbar mTbVideolist;
    MaterialSearchView mSearchView;
    FrameLayout mFlSearch;
    TextView mTvTop;
    LinearLayout mLlParent;
    HorizontalScrollView mHscrollview;
    FrameLayout mPager;


    //记录标题栏父节点，用于标记
    private List<VideoLayerInfo> mVideoLayerInfos = new ArrayList<>();
    /**
     * One fragment per breadcrumb level, in order from the root; entry i is shown again when the
     * crumb tagged i is tapped.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private VideoSearchAdapter searchAdapter;
    /**
     * Replaced wholesale on each query; the adapter gets the new list through updateData rather
     * than by sharing this field.
     */
    private List<VideoLayerInfo> searchResultVideLists = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_videofield;
    }

    @Override
    public void initView() {
        initBindView();

        initSearch();

        dealIntentData(getIntent());
    }


    private void initBindView() {
        mTvBack = findViewById(R.id.tv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTbVideolist = findViewById(R.id.tb_videolist);
        mSearchView = findViewById(R.id.search_view);
        mFlSearch = findViewById(R.id.fl_search);
        mTvTop = findViewById(R.id.tv_top);
        mLlParent = findViewById(R.id.ll_parent);
        mHscrollview = findViewById(R.id.hscrollview);
        mPager = findViewById(R.id.pager);

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opening search hides the toolbar, the search entry, the pager and the breadcrumb row.
        // onSearchViewClosed restores the same four views, so the two lists must change together.
        mFlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTbVideolist.setVisibility(View.GONE);
                mFlSearch.setVisibility(View.GONE);
                mSearchView.showSearch();
                mPager.setVisibility(View.GONE);
                mHscrollview.setVisibility(View.GONE);
            }
        });
    }

    private void initSearch() {
        mSearchView.setHint("搜索");
        searchAdapter = new VideoSearchAdapter(this, R.layout.item_recyc_video_search, searchResultVideLists);
        mSearchView.setAdapter(searchAdapter);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //搜索列表item点击事件
                Bundle bundle = new Bundle();
                // A search hit opens the detail screen the same way as a leaf node in
                // onChildVideoClick, by parceling the item under VideoInfoActivity's extra.
                bundle.putParcelable(VideoInfoActivity.EXTRA_DATA, (Parcelable) searchAdapter.getItem(position));
                startActivity(VideoInfoActivity.class, bundle);
            }
        });
        // Typing and submitting run the same device search, so the results follow every keystroke;
        // returning true marks the event handled.
        mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //根据关键字搜索
                searchResultVideLists = velvirio.sc_video.VideoDataManager.getInstance().getVideoLayerInfoManager().searchVideoDev(query);
                //刷新数据
                searchAdapter.updateData(searchResultVideLists);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                //根据关键字搜索
                searchResultVideLists = velvirio.sc_video.VideoDataManager.getInstance().getVideoLayerInfoManager().searchVideoDev(query);
                //刷新数据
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
                mTbVideolist.setVisibility(View.VISIBLE);
                mFlSearch.setVisibility(View.VISIBLE);
                mPager.setVisibility(View.VISIBLE);
                mHscrollview.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dealIntentData(Intent intent) {
        if (intent != null) {
            // Without a layer in the intent, no fragment is added and mTvTop gets no click
            // listener, so the screen stays empty.
            VideoLayerInfo videoLayerInfo = intent.getParcelableExtra(EXTRA_DATA);
            if (videoLayerInfo != null) {
                mTvTitle.setText(videoLayerInfo.getName());
                // The root becomes level 0: the first entry in mVideoLayerInfos and mFragmentList,
                // with mTvTop as its crumb.
                mVideoLayerInfos.add(videoLayerInfo);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                VideoNodeFragment fragment = new VideoNodeFragment();
                fragment.setParentId(videoLayerInfo.getId());
                fragment.setOnNodeClickListener(this);
                mFragmentList.add(fragment);
                beginTransaction.add(R.id.pager, fragment);
                beginTransaction.show(fragment);
                beginTransaction.commit();
                mTvTop.setText(videoLayerInfo.getName());
                mTvTop.setOnClickListener(textViewListener);
            }
        }
    }

    private View.OnClickListener textViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mTvTop carries no tag and always maps to level 0; other crumbs carry the fragment
            // index set in onParentVideoClick.
            int index = 0;
            if (v == mTvTop) {
                index = 0;
            } else {
                index = (int) v.getTag();
            }
            mTvTitle.setText(mVideoLayerInfos.get(index).getName());
            mVideoLayerInfos.subList(index + 1, mVideoLayerInfos.size()).clear();
            // 点击的文字后面全部都back
            mLlParent.removeViews(index + 1, mLlParent.getChildCount() - 1 - index);

            if (index != 0){
                //获取当前控件
                TextView childAt = (TextView) mLlParent.getChildAt(index);
                // The tapped crumb, now last, is recolored; mTvTop at level 0 is left as it is.
                childAt.setTextColor(getResources().getColor(R.color.meeting_popup_item_stroke));
            }

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = manager.beginTransaction();
            beginTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            // Removed fragments are gathered here and dropped from mFragmentList only after the
            // loop, so its indexes stay valid while it walks down from the end. With four
            // fragments and index 1, it removes positions 3 and 2.
            List<Fragment> fragmentLists = new ArrayList<>();
            //清除后面的fragment
            for (int i = mFragmentList.size() - 1; i > index; i--) {

                beginTransaction.remove(mFragmentList.get(i));
                fragmentLists.add(mFragmentList.get(i));
            }
            mFragmentList.removeAll(fragmentLists);
            // The target level was hidden when a deeper level was pushed, so it has to be shown
            // again explicitly.
            beginTransaction.show(mFragmentList.get(index));
            beginTransaction.commit();
        }
    };


    @Override
    public void onParentVideoClick(VideoLayerInfo videoLayerInfo) {
        if (videoLayerInfo == null) {
            return;
        }
        mTvTitle.setText(videoLayerInfo.getName());
        mVideoLayerInfos.add(videoLayerInfo);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = manager.beginTransaction();
        VideoNodeFragment fragment = new VideoNodeFragment();
        fragment.setParentId(videoLayerInfo.getId());
        fragment.setOnNodeClickListener(this);
        mFragmentList.add(fragment);
        beginTransaction.add(R.id.pager, fragment);
        // Every earlier level is hidden so that only the new fragment is visible; the last entry,
        // the one just added, is skipped by the bound.
        for (int i = 0; i < mFragmentList.size() - 1; i++) {
            beginTransaction.hide(mFragmentList.get(i));
        }
        beginTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        beginTransaction.show(fragment);
        beginTransaction.commit();

        //顶部标题添加
        //先将之前的textview进行变色
        TextView childAt = (TextView) mLlParent.getChildAt(mLlParent.getChildCount() - 1);
        // The crumb fetched just above is the previous deepest level, read before the new crumb is
        // appended, so getChildCount() - 1 still points at it.
        childAt.setTextColor(getResources().getColor(R.color.advance_setting_button_text));

        // Inflated against mLlParent for layout params but not attached; addView below puts it at
        // the end of the row.
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_contact_node, mLlParent, false);
        mLlParent.addView(textView);
        textView.setOnClickListener(textViewListener);
        // The tag is the new fragment's index: after the root and one pushed level the size is 2,
        // giving tag 1, which textViewListener uses to trim back to this level.
        textView.setTag(mFragmentList.size() - 1);
        textView.setText(videoLayerInfo.getName());
    }

    @Override
    public void onChildVideoClick(VideoLayerInfo videoLayerInfo) {
        if (videoLayerInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(VideoInfoActivity.EXTRA_DATA, videoLayerInfo);
        // Leaf devices don't descend further; they open the detail screen with the node parceled
        // under VideoInfoActivity.EXTRA_DATA.
        super.startActivity(VideoInfoActivity.class, bundle);
    }


}
