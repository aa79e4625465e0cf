/*
 * Shows paged news search results for a keyword in a list with push-up loading of further pages,
 * and an empty-state message when nothing is found. doSearch starts a fresh query and also asks
 * for the ids of news already read. The presenter answers through showSearchNewsResult and
 * showIsreadNewsList, and bindData puts the rows into SearchMoreNewsAdapter. mFlagFS decides
 * whether a response replaces the list or is appended to it, and canrefresh decides whether
 * onRefresh fetches another page. The presenter and activity are kept in static fields set by
 * getInstance.
 */
package com.caldanor.icity.search.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.model.SearchNewsBean;
import com.caldanor.icity.search.presenter.SearchPresenter;
import com.caldanor.icity.search.view.IcitySearchActivity;
import com.caldanor.icity.search.view.adapter.SearchMoreNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchNewsFragment extends BaseFragment implements SearchContract.View, ICitySwipeRefreshLayout.PushRefreshListener {
    private static final String TAG = "SearchNewsFragment";
    private static final int SECOND_REQ = 0;
    /**
     * Passed as the last argument of every goSearchNews call; bindData's check against 12 uses the
     * same number.
     */
    private static final int FIRST_REQ = 12;
    private static SearchPresenter mSearchPresenter;
    /**
     * Inside bindData it is only recomputed while still true, so once a short page sets it false,
     * no later page of the same search turns it back on; doSearch sets it true again.
     */
    private boolean canrefresh = true;
    private String mType;
    private String mKey;
    private ConstraintLayout mEmpt;
    private TextView mTvEmpt;
    private ICitySwipeRefreshLayout mICitySwipeRefreshLayout;
    private RecyclerView mRvNewsSearchResult;
    private SearchMoreNewsAdapter newsListAdapter;
    private static IcitySearchActivity mActivity;
    private ArrayList<Integer> mIsReadNewsList = new ArrayList<>();
    public static SearchNewsFragment getInstance(SearchPresenter searchPresenter,IcitySearchActivity activity) {
        mSearchPresenter = searchPresenter;
        mActivity=activity;
        return new SearchNewsFragment();
    }
    /**
     * True from doSearch until the first load-more push; while true, bindData replaces the
     * adapter's rows instead of appending.
     */
    private boolean mFlagFS=false;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, in which case type and key both stay null.
        Bundle arguments = getArguments();
        mType=arguments!=null ? arguments.getString("type") : null;
        mKey=arguments!=null ? arguments.getString("key") : null;
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_layout_search, container,false);
    }

    /**
     * Starts a fresh query at page 1 with mFlagFS set, so the reply replaces the list. The
     * read-news request goes out after it; if its reply arrives after the results, the adapter
     * only gets it on the next bindData.
     */
    public void doSearch(String key){
        mKey=key;
        mFlagFS=true;
        canrefresh=true;
        showProgressDialog();
        mSearchPresenter.goSearchNews(mKey,1,FIRST_REQ);
        mSearchPresenter.getIsreadNewsFromDb();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the presenter given to getInstance with one bound to this fragment, so its
        // callbacks reach this view.
        mSearchPresenter = new SearchPresenter(this);
        initView(view);
    }

    private void initView(View view) {
        mRvNewsSearchResult = view.findViewById(R.id.search_rv);
        mEmpt = view.findViewById(R.id.v_search_empty);
        mTvEmpt = view.findViewById(R.id.tv_empty);
        mICitySwipeRefreshLayout = view.findViewById(R.id.search_refresh_layout);
        // Pulling down is disabled; only pushing up is wired, through setPushRefreshListener
        // below.
        mICitySwipeRefreshLayout.setDisablePull(true);
        // canrefresh starts true only when StringUtil.isValidate returns false for the key taken
        // from the arguments.
        canrefresh = !StringUtil.isValidate(mKey);
        mRvNewsSearchResult.setHasFixedSize(true);
        mRvNewsSearchResult.setLayoutManager(new LinearLayoutManager(getFragmentActivity()));
        mICitySwipeRefreshLayout.setPushRefreshListener(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.searchmore_title);
    }

    private void bindData(SearchNewsBean searchNewsBean) {
        // Stops the load-more spinner before any branch, so it does not keep spinning when the
        // page turns out empty.
        if (mICitySwipeRefreshLayout.isRefreshing()) {
            mICitySwipeRefreshLayout.setRefreshing(false);
        }
        if (searchNewsBean != null) {
            List<SearchNewsBean.DataBean.DataBeanX> data =
                    searchNewsBean.getData().getData();
            if(data==null||data.size()==0){
                showEmpty();
                return;
            }
            mEmpt.setVisibility(View.GONE);
            // Example: a page of 12 rows keeps canrefresh true; a page of 8 sets it false, and
            // onRefresh then only stops the spinner.
            if (canrefresh) {
                if (data.size() < 12) {
                    canrefresh = false;
                } else {
                    canrefresh = true;
                }
            }
            if (newsListAdapter == null) {
                newsListAdapter = new SearchMoreNewsAdapter(getFragmentActivity(), mRvNewsSearchResult);
            }
            // Set on every bind so the latest list from showIsreadNewsList reaches the adapter.
            newsListAdapter.setIsreadNewsList(mIsReadNewsList);

            mRvNewsSearchResult.setAdapter(newsListAdapter);
            // While mFlagFS is set the rows replace the list; otherwise they are appended, with
            // canrefresh passed along to addItems.
            if(mFlagFS){
                newsListAdapter.setData(data);
            }else {
                newsListAdapter.addItems(data, canrefresh);
            }
        } else {
            showEmpty();
        }
    }

    //添加已读新闻列表
    @Override
    public void showIsreadNewsList(ArrayList<Integer> mIsReadNewsList) {
        // Replaces the stored reference; the adapter only sees it at the next bindData.
        this.mIsReadNewsList=mIsReadNewsList;
    }

    @Override
    public void showSearchNewsResult(boolean isSuccess, SearchNewsBean searchNewsBean) {
        // The progress dialog opened by doSearch is hidden on both success and failure.
        hideProgressDialog();
        if(isSuccess){
            bindData(searchNewsBean);
        }else{
            if (mICitySwipeRefreshLayout.isRefreshing()) {
                mICitySwipeRefreshLayout.setRefreshing(false);
            }
            if (mFlagFS || newsListAdapter == null) {
                showEmpty();
            }
        }
    }

    @Override
    public void showSearchResult(boolean isSuccess, JSONObject jsonObject, int position, String key) {

    }

    @Override
    public void showSuggestByNameAndCity(String msg, ArrayList<String> keys) {
    }

    @Override
    public void showSearchHistory(List<String> list) {
    }

    private void showEmpty() {
        mEmpt.setVisibility(View.VISIBLE);
        // Formats the current key into the search_empty text; every time the empty state is shown,
        // an analytics event is also recorded.
        String description = String.format(getResources().getString(R.string.search_empty), mKey);
        mTvEmpt.setText(description);
        //Count.统计点：搜索内容无内容
        CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_output_null");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    @Override
    public void onRefreshEnd() {
    }

    @Override
    public void onStartPush() {
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public void onRefresh() {
        // Trace: after doSearch, mFlagFS is true, so the first push requests getCurPage() + 1 and
        // clears the flag, and that reply is appended. Later pushes pass getCurPage() as is.
        // Nothing is requested until an adapter exists, that is, until one non-empty page has been
        // bound.
        if (canrefresh) {
            if (newsListAdapter != null) {
                if (mFlagFS) {
                    mFlagFS=false;
                    mSearchPresenter.goSearchNews(mKey, newsListAdapter.getCurPage() + 1, FIRST_REQ);
                } else {
                    mSearchPresenter.goSearchNews(mKey, newsListAdapter.getCurPage(), FIRST_REQ);
                }
            }
        } else if (mICitySwipeRefreshLayout.isRefreshing()) {
            mICitySwipeRefreshLayout.setRefreshing(false);
        }

    }
}
