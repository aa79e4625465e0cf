/*
 * Shows the detail of one feedback item as a list of Visitable rows in a RecyclerView; the item's
 * id comes from the launching intent's "id" extra. The activity is the view for
 * FeedbackDetailPresenter. initData asks the presenter for the detail, and the presenter answers
 * through showData or showError. Pull-to-refresh and tapping the failure view repeat the same
 * request. While started, a local broadcast receiver listens for an action that opens
 * FeedbackInformationActivity with the broadcast's extras and closes this screen.
 */
package com.caldanor.icity.feedback.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.contract.FeedbackDetailContract;
import com.caldanor.icity.feedback.fdetail.ListTypeFactory;
import com.caldanor.icity.feedback.fdetail.Visitable;
import com.caldanor.icity.feedback.presenter.FeedbackDetailPresenter;
import com.caldanor.icity.feedback.view.adapter.FeedbackDetailAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/feedback/FeedbackDetailActivity")
public class FeedbackDetailActivity extends BaseActivity implements FeedbackDetailContract.View, ICitySwipeRefreshLayout.PullRefreshListener {

    private ICitySwipeRefreshLayout mRefreshLayout;
    private List<Visitable> mList;
    private View mFailView;
    private View mEmptyView;
    private FeedbackDetailAdapter mAdapter;
    private FeedbackDetailPresenter mPresenter;
    private String feedbackId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_detail);
        // initIntent runs first so feedbackId is set before initData sends the request. initView
        // must come before initData because showData uses mList, mAdapter and mRefreshLayout.
        initIntent();
        initTitle();
        initView();
        initData();
    }

    private void initData() {
        // The receiver is created here in onCreate, which runs before onStart registers it, so
        // registration always gets a non-null receiver.
        mReceiver = new ActionReceiver();
        mPresenter = new FeedbackDetailPresenter(this);
        showProgressDialog();
        mPresenter.getDetail(feedbackId);
    }

    @Override
    public void initIntent() {
        if (getIntent() != null) {
            // If the extra is missing, feedbackId stays null and is passed to the presenter as it
            // is.
            feedbackId = getIntent().getStringExtra("id");
        }
    }

    @Override
    public void initView() {
        CommonToolbar toolbar = findViewById(R.id.ct_feedback);
        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeedbackDetailActivity.this.finish();
            }
        });
        toolbar.mTitleTv.setText(ResourcesUtil.getString(this, R.string.fb_detail));
        mRefreshLayout = findViewById(R.id.isrl_feedback_record_list);
        mRefreshLayout.setPullRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_feedback_record_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mList = new ArrayList<>();

        // The adapter holds mList itself, so showData changes the list in place and then notifies,
        // rather than replacing the adapter.
        mAdapter = new FeedbackDetailAdapter(new ListTypeFactory(), mList);
        recyclerView.setAdapter(mAdapter);

        mFailView = findViewById(R.id.web_fail_view_ll);
        mFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure view reissues the same detail request behind a progress dialog.
                if (mPresenter != null) {
                    showProgressDialog();
                    mPresenter.getDetail(feedbackId);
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
    public void showData(List<Visitable> visitableList) {
        hideProgressDialog();
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // The progress dialog and refresh spinner are stopped first in every case. After that,
        // only a non-empty result replaces the rows; a null or empty result leaves the current
        // rows on screen.
        mFailView.setVisibility(View.GONE);
        if (visitableList != null && visitableList.size() > 0) {
            mList.clear();
            mList.addAll(visitableList);
            mAdapter.notifyDataSetChanged();
        }
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String tip) {
        // The tip text is not shown. The failure view is made visible, and tapping it retries the
        // request.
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
        if (mPresenter != null) {
            // Pull-to-refresh reloads without the progress dialog because the refresh spinner
            // already shows progress. showData stops the spinner when the answer arrives.
            mPresenter.getDetail(feedbackId);
        }
    }

    @Override
    public void onRefreshEnd() {
    }

    @Override
    public void onStartPull() {
    }

    private ActionReceiver mReceiver;

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("feedback_detail_action");
        intentFilter.addAction("feedback_detail_finish_action");
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts only
        // reach this screen between those calls. The two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only feedback_detail_action is acted on. Its id, applyId and title extras are copied
            // onto the intent for FeedbackInformationActivity, and this screen finishes so back
            // navigation no longer returns to it.
            if ("feedback_detail_action".equals(intent.getAction())) {
                Intent intent1 = new Intent(FeedbackDetailActivity.this, FeedbackInformationActivity.class);
                intent1.putExtra("id", intent.getStringExtra("id"));
                intent1.putExtra("applyId", intent.getStringExtra("applyId"));
                intent1.putExtra("title", intent.getStringExtra("title"));
                startActivity(intent1);
                FeedbackDetailActivity.this.finish();
            }
        }
    }
}
