/*
 * Shows the user's feedback records as a paged list: pulling refreshes the first page and pushing
 * loads more pages. The activity is the view for FeedbackRecordListPresenter, which answers
 * getRecordList(page) through showData or showError. onStartPull and onStartPush record the
 * gesture in isPull before onRefresh runs. onRefresh then uses isPull with mCurrentPage and isLast
 * to choose which page to request. A logout result from a started activity is passed back to this
 * activity's caller.
 */
package com.caldanor.icity.feedback.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.contract.FeedbackRecordListContract;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;
import com.caldanor.icity.feedback.presenter.FeedbackRecordListPresenter;
import com.caldanor.icity.feedback.view.adapter.FeedbackRecordListAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/feedback/FeedbackRecordListActivity")
public class FeedbackRecordListActivity extends BaseActivity implements FeedbackRecordListContract.View, ICitySwipeRefreshLayout.PullRefreshListener, ICitySwipeRefreshLayout.PushRefreshListener {

    private ICitySwipeRefreshLayout mRefreshLayout;
    private FeedbackRecordListAdapter mAdapter;
    private List<FeedbackRecordBean.ResultBean> mList;
    private View mEmptyView;
    private View mFailView;
    /**
     * True when the current refresh came from a pull and false when it came from a push;
     * onStartPull and onStartPush set it.
     */
    private boolean isPull;
    /**
     * The 1-based number of the last requested page. Page 1 replaces the list, and later pages
     * append to it.
     */
    private int mCurrentPage = 1;
    /**
     * Becomes true once a page comes back with fewer than 10 items, which stops further push
     * requests.
     */
    private boolean isLast;
    private FeedbackRecordListPresenter mPresenter;
    private static final String TAG = "FeedbackRecordListA";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_record_list);
        initIntent();
        initTitle();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter is unsubscribed and dropped here; the failure-view click checks for
            // null before using it.
            mPresenter.unSubscribe();
            mPresenter = null;
        }
    }

    private void initData() {
        mPresenter = new FeedbackRecordListPresenter(this);
        showProgressDialog();
        mPresenter.getRecordList(mCurrentPage);
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initView() {
        CommonToolbar toolbar = findViewById(R.id.ct_feedback);
        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackRecordListActivity.this.finish();
            }
        });
        toolbar.mTitleTv.setText(ResourcesUtil.getString(this, R.string.fb_record));
        mRefreshLayout = findViewById(R.id.isrl_feedback_record_list);
        mRefreshLayout.setPullRefreshListener(this);
        mRefreshLayout.setPushRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_feedback_record_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayout.VERTICAL);
        Drawable drawable = ResourcesUtil.getDrawable(this, R.drawable.fb_shape_divider);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        mList = new ArrayList<>();
        mAdapter = new FeedbackRecordListAdapter(FeedbackRecordListActivity.this, mList);
        recyclerView.setAdapter(mAdapter);

        mFailView = findViewById(R.id.web_fail_view_ll);
        mFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    showProgressDialog();
                    // The retry re-requests mCurrentPage, which after a push has already been
                    // incremented to the requested page.
                    mPresenter.getRecordList(mCurrentPage);
                }
            }
        });

        mEmptyView = findViewById(R.id.ll_empty_data);
        TextView tip = mEmptyView.findViewById(R.id.tv_layout_empty_data);
        tip.setText(ResourcesUtil.getString(this, R.string.fb_data_empty_tip));
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void showData(FeedbackRecordBean recordBean) {
        hideProgressDialog();
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        if (recordBean == null) {
            return;
        }
        List<FeedbackRecordBean.ResultBean> list = recordBean.getResult();
        if (list != null && list.size() > 0) {
            // For example, page 1 returns 10 items, then a push requests page 2, which returns 4;
            // mList then holds 14 items and isLast becomes true.
            if (mCurrentPage == 1) {
                mList.clear();
            }
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mFailView.setVisibility(View.GONE);
            // A page of 10 or more items means more data may follow, while fewer marks the end.
            if (list.size() >= 10) {
                isLast = false;
            } else {
                isLast = true;
            }
        } else {
            // An empty later page leaves the existing rows and isLast unchanged. Only an empty
            // first page shows the empty view.
            if (mCurrentPage == 1) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showError(String tip) {
        hideProgressDialog();
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitleName() {
        return "反馈记录列表页面";
    }

    @Override
    public void onRefresh() {
        LogProxy.d(TAG, "onRefresh: ");
        // A pull always restarts at page 1. A push uses pre-increment, so mCurrentPage already
        // holds the requested page when showData checks it. At the end of the data nothing is
        // requested and only the spinner is stopped.
        if (isPull) {
            mCurrentPage = 1;
            mPresenter.getRecordList(mCurrentPage);
        } else {
            if (!isLast) {
                mPresenter.getRecordList(mFailView.getVisibility() == View.VISIBLE ? mCurrentPage : ++mCurrentPage);
            } else {
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onRefreshEnd() {
        LogProxy.d(TAG, "onRefreshEnd: ");
    }

    @Override
    public void onStartPull() {
        LogProxy.d(TAG, "onStartPull: ");
        isPull = true;
    }

    @Override
    public void onStartPush() {
        LogProxy.d(TAG, "onStartPush: ");
        isPull = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A LOG_OUT_SUCCESS result, or any result whose data carries finish=true, is passed to
        // this activity's caller as LOG_OUT_SUCCESS with finish=true, and this screen closes. This
        // passes the signal one screen further back.
        if (resultCode == LOG_OUT_SUCCESS) {
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            setResult(LOG_OUT_SUCCESS,intent);
            finish();
            return;
        }
        if (data != null) {
            boolean finish = data.getBooleanExtra("finish", false);
            if (finish) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(LOG_OUT_SUCCESS,intent);
                finish();
            }
        }
    }

    /**
     * The result code is used both to detect a logout and to report it, so callers compare results
     * against this value.
     */
    public final static int LOG_OUT_SUCCESS = 1001;

}
