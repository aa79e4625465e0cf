/*
 * Renders one tab of search results from a JSON string that comes in through the arguments or
 * through a later showSearchResult call. The string is shown as a list of result groups, as up to
 * three related search terms, or as an empty-state message. When the passed data is not bound at
 * view creation, onHiddenChanged asks the shared static presenter for it the first time the tab
 * becomes visible; pull refresh, allowed only for the "loan" type, asks again. Tapping a related
 * term starts a new search through the activity from getInstance. A tab-change listener set by the
 * owner is forwarded from the first tab's adapter.
 */
package com.caldanor.icity.search.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.base.view.skeleton.Skeleton;
import com.caldanor.icity.base.view.skeleton.ViewGroupSkeletonScreen;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.model.SearchHomeBean;
import com.caldanor.icity.search.presenter.SearchPresenter;
import com.caldanor.icity.search.view.IcitySearchActivity;
import com.caldanor.icity.search.view.adapter.SearchResultAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResultFragment extends BaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener{
    private static final String TAG = "SearchResultFragment";
    private LinearLayout mParent,mHeader,mLlRelevant;
    private ICitySwipeRefreshLayout mPullRefreshView;
    private RecyclerView mRecycleview;
    private View mEmpty;
    private TextView mTvEmpty, mTvRelevant1, mTvRelevant2, mTvRelevant3;
    private ViewGroupSkeletonScreen mSkeletonScreen;
    private SearchResultAdapter searchResultAdapter;
    private SearchResultTabChangeListener mTabChangeListener;
    private String dataStr;
    private String mKey;
    private String mType;
    private int mPosition;
    /**
     * Set in onCreate and cleared after the first request in onHiddenChanged, so that request is
     * made at most once per creation.
     */
    private boolean isCreate = false;
    /**
     * Static and shared by every instance; each getInstance call overwrites both fields for all
     * existing fragments.
     */
    private static SearchPresenter mSearchPresenter;
    private static IcitySearchActivity mActivity;

    public static SearchResultFragment getInstance(SearchPresenter searchPresenter, IcitySearchActivity activity) {
        mSearchPresenter = searchPresenter;
        mActivity = activity;
        return new SearchResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created with a Bundle.
        Bundle arguments = getArguments();
        dataStr=arguments.getString("data");
        mKey=arguments.getString("key");
        mType=arguments.getString("mType");
        mPosition=arguments.getInt("position");
        isCreate = true;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_layout_search, container,false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mParent = view.findViewById(R.id.cl_search);
        mPullRefreshView = view.findViewById(R.id.search_refresh_layout);
        //FULL样式设置背景色
        if(TextUtils.equals(mType,"full")){
            mPullRefreshView.setBackgroundColor(ResourcesUtil.getColor(getFragmentActivity(), R.color.color_F6F6F6));
        }else {
            mPullRefreshView.setBackgroundColor(ResourcesUtil.getColor(getFragmentActivity(), R.color.color_FFFFFF));
        }
        //只有贷款类型允许下拉刷新
        mPullRefreshView.setDisablePull(!TextUtils.equals(mType,"loan"));
        // Push is disabled, yet a push listener is still registered below; it would request with 1
        // as the third argument, the same as pull refresh.
        mPullRefreshView.setDisablePush(true);
        mPullRefreshView.setPullRefreshListener(this);

        mRecycleview = view.findViewById(R.id.search_rv);
        mEmpty = view.findViewById(R.id.v_search_empty);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mLlRelevant = view.findViewById(R.id.ll_relevant);
        mTvRelevant1 = view.findViewById(R.id.tv_relevant_1);
        mTvRelevant1.setOnClickListener(noDoubleClickListener);
        mTvRelevant2 = view.findViewById(R.id.tv_relevant_2);
        mTvRelevant2.setOnClickListener(noDoubleClickListener);
        mTvRelevant3 = view.findViewById(R.id.tv_relevant_3);
        mTvRelevant3.setOnClickListener(noDoubleClickListener);

        mPullRefreshView.setPushRefreshListener(new ICitySwipeRefreshLayout.PushRefreshListener() {
            @Override
            public void onStartPush() {

            }

            @Override
            public void onRefresh() {
                mSearchPresenter.goSearch(mKey,mType,1,mPosition);
            }

            @Override
            public void onRefreshEnd() {

            }
        });

        // dataStr is bound directly when StringUtil.isValidate returns false; otherwise the empty
        // state is shown and the request waits for onHiddenChanged.
        if (!StringUtil.isValidate(dataStr)) {
            bindViewByData();
        } else {
            showEmpty();
        }
    }

    private void bindViewByData() {
        showSearchResult(dataStr,0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //如果可见，并且是第一次过来，需要请求数据
        if (!hidden && isCreate) {
            // The request is made only when dataStr was not bound in onViewCreated, using 0 as the
            // third argument, against 1 for refreshes. isCreate is cleared only inside this
            // branch, so a tab whose data was bound never requests here.
            if(StringUtil.isValidate(dataStr)){
                LogProxy.d(TAG,"可见并且是第一次才请求数据");
                mSearchPresenter.goSearch(mKey, mType, 0, mPosition);
                isCreate = false;
            }
        }
    }

    /**
     * 展示搜索结果或相关搜索词
     */
    public void showSearchResult(String data, int index) {
        LogProxy.i("zxf",data+"0");
        // Stops the pull spinner started by onRefresh.
        if (mPullRefreshView.isRefreshing()) {
            mPullRefreshView.setRefreshing(false);
        }
        mRecycleview.setLayoutManager(new LinearLayoutManager(getFragmentActivity()));
        //显示无搜索结果
        if (StringUtil.isValidate(data)) {
            showEmpty();
        } else {
            //显示搜索相关的词
            JSONArray jsonArray = null;
            try {
                // If parsing fails, jsonArray stays null. The related-terms branch is then skipped
                // and the same text goes on to FastJson parsing, for example a single JSON object
                // for the loan type.
                jsonArray = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An array whose first element is not an object is read as related search terms.
            // Example: ["tax","id card"] fills the first two views, and optString past the end
            // does not throw. An empty array hides the terms row. In both cases the empty message
            // is shown as well.
            if (jsonArray != null && jsonArray.optJSONObject(0) == null) {
                if (jsonArray.length() != 0) {
                    mLlRelevant.setVisibility(View.VISIBLE);
                    showEmpty();
                    String relevant1 = jsonArray.optString(0);
                    if (!StringUtil.isValidate(relevant1)) {
                        mTvRelevant1.setVisibility(View.VISIBLE);
                        mTvRelevant1.setText(relevant1);
                    } else {
                        mTvRelevant1.setVisibility(View.GONE);
                    }
                    String relevant2 = jsonArray.optString(1);
                    if (!StringUtil.isValidate(relevant2)) {
                        mTvRelevant2.setVisibility(View.VISIBLE);
                        mTvRelevant2.setText(relevant2);
                    } else {
                        mTvRelevant2.setVisibility(View.GONE);
                    }
                    String relevant3 = jsonArray.optString(2);
                    if (!StringUtil.isValidate(relevant3)) {
                        mTvRelevant3.setVisibility(View.VISIBLE);
                        mTvRelevant3.setText(relevant3);
                    } else {
                        mTvRelevant3.setVisibility(View.GONE);
                    }
                } else {
                    mLlRelevant.setVisibility(View.GONE);
                    showEmpty();
                }
                return;
            }
            //显示搜索结果
            ArrayList<SearchHomeBean.SearchResult> mShowDatas = new ArrayList<>();
            // Loan data is a single object, so it is wrapped in a one-item list, letting the
            // adapter take both shapes alike.
            if (TextUtils.equals(mType, "loan")) {
                SearchHomeBean.SearchResult result = FastJsonUtils.getObject(data, SearchHomeBean.SearchResult.class);
                mShowDatas.add(result);
            } else {
                mShowDatas = FastJsonUtils.getArray(data, SearchHomeBean.SearchResult.class);
            }
            // The empty view is hidden first. A parse that yields no groups shows a server-error
            // toast instead of the empty state.
            mEmpty.setVisibility(View.GONE);
            if (mShowDatas == null || mShowDatas.size() <= 0) {
                UIToolKit.getInstance().showToastShort(getFragmentActivity(), getString(R.string.common_error_server));
                return;
            } else {
                //判断是否有搜索结果
                int mCount = 0;
                for (SearchHomeBean.SearchResult result : mShowDatas) {
                    mCount += result.getCount();
                }
                if (mCount == 0) {
                    showEmpty();
                    return;
                }
            }

            // Tab position 0 builds the adapter in mode 0 and forwards its tab changes to
            // mTabChangeListener, which must be set through setOnTabChangeListener before the
            // adapter fires one. Other positions use mode 1 with no listener.
            if (mPosition == 0) {
                searchResultAdapter = new SearchResultAdapter(getFragmentActivity(), mShowDatas, mKey, mType, 0);
                searchResultAdapter.setOnTabChangeListener(position -> mTabChangeListener.onTabChangeListener(position));
            } else {
                searchResultAdapter = new SearchResultAdapter(getFragmentActivity(), mShowDatas, mKey, mType, 1);
            }
            mRecycleview.setLayoutManager(new LinearLayoutManager(getFragmentActivity()));
            mRecycleview.setAdapter(searchResultAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared references once the activity they belong to is going away.
        if (getActivity() != null && mActivity == getActivity()
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            mActivity = null;
            mSearchPresenter = null;
        }
    }

    //显示空界面
    private void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
        String description = String.format(getResources().getString(R.string.search_empty), mKey);
        mTvEmpty.setText(description);
        //Count.统计点：搜索内容无内容
        CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_output_null");
    }

    @Override
    public void onRefresh() {
        // Pull refresh requests the same key, type and position again with 1 as the third
        // argument.
        mSearchPresenter.goSearch(mKey, mType, 1, mPosition);
    }

    @Override
    public void onRefreshEnd() {

    }

    @Override
    public void onStartPull() {

    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Picks the tapped related term by view id, trims it, and searches again through the
            // activity stored by getInstance. Each tap records the same analytics event.
            int i = v.getId();
            if (i == R.id.tv_relevant_1) {
                String s = mTvRelevant1.getText().toString().trim();
                mActivity.toSearch(s);
                //Count.统计点：搜索内容关联业务点击
                CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_output_few_click");

            } else if (i == R.id.tv_relevant_2) {
                String s = mTvRelevant2.getText().toString().trim();
                mActivity.toSearch(s);
                //Count.统计点：搜索内容关联业务点击
                CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_output_few_click");

            } else if (i == R.id.tv_relevant_3) {
                String s = mTvRelevant3.getText().toString().trim();
                mActivity.toSearch(s);
                //Count.统计点：搜索内容关联业务点击
                CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_output_few_click");

            }
        }
    };


    private void initSkeleton() {
        // Lays a shimmering placeholder layout over mParent and shows it immediately.
        mSkeletonScreen = Skeleton.bind(mParent)
                .shimmer(true)
                .color(R.color.color_20FFFFFF)
                .angle(20)
                .duration(1000)
                .load(R.layout.search_layout_search_result_skeleton)
                .show();
    }

    public void showSkeleton() {
        // Does nothing until initSkeleton has created the skeleton screen.
        if (mSkeletonScreen != null) {
            mSkeletonScreen.show();
        }
    }

    public void setOnTabChangeListener(SearchResultTabChangeListener tabChangeListener) {
        this.mTabChangeListener = tabChangeListener;
    }

    /**
     * Implemented by the owner to learn which tab the position-0 adapter asks to switch to.
     */
    public interface SearchResultTabChangeListener {
        void onTabChangeListener(int currentPosition);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return null;
    }
}
