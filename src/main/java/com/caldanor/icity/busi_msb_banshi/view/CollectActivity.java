/*
 * Screen for editing the user's collected services. On start it asks the presenter for the
 * business groups, then for the collected apps of the first group's first sub-list, and hands the
 * result to a list adapter. The adapter reports adds, removes and reorders through the listener
 * methods, which change the presenter's collected list directly, and refreshSquareList pushes that
 * list back into the adapter. Save shows a progress dialog and asks the presenter to store the
 * collection, and the screen closes on success.
 */
package com.caldanor.icity.busi_msb_banshi.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.HistoryUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.adapter.CollectionItemAdapter;
import com.caldanor.icity.busi_msb_banshi.adapter.CollectionNewAdapter;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceCollectContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServiceCollectPresenter;

import java.util.List;

/**
 * Routes adapter events to the presenter and presenter results to the views. The presenter owns
 * the collected list, and this class keeps no copy of it.
 */
@Route(path = "/banshi/CollectActivity")
public class CollectActivity extends BaseActivity implements ServiceCollectContract.View,
        CollectionItemAdapter.RemoveFromCollectionListener {

    /**
     * Created in onCreate only after the intent check. It stays null if the screen finished early,
     * which is why the click and listener paths test it first.
     */
    private ServiceCollectPresenter mServiceCollectPresenter;

    private CollectionNewAdapter mCollectionNewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_business_activity_collect);

        // Without an intent the screen closes before the presenter and views are wired, so none of
        // the callbacks below can run.
        if (getIntent() == null) {
            finish();
            return;
        }

        mServiceCollectPresenter = new ServiceCollectPresenter(this);

        final RecyclerView rv_ApplicationList = findViewById(R.id.rv_application);
        rv_ApplicationList.setLayoutManager(new LinearLayoutManager(this));
        mCollectionNewAdapter = new CollectionNewAdapter();
        // Registered before any data arrives so that the first item taps already reach
        // collectionApps, canAdd and onItemMove.
        mCollectionNewAdapter.setRemoveFromCollectionListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mServiceCollectPresenter != null) {
                    // This dialog is hidden in showCollectApp whatever the save result.
                    showProgressDialog();
                    mServiceCollectPresenter.collectApp();
                }

            }
        });

        rv_ApplicationList.setAdapter(mCollectionNewAdapter);
        // On success, onGetBusinessData leaves this dialog up and onCollectedApps hides it. On
        // failure, onGetBusinessData hides it itself.
        showProgressDialog();
        mServiceCollectPresenter.getBusinessData();
    }

    @Override
    public void onCollectedApps(boolean isSuccess, ServiceBean object, String msg) {
        hideProgressDialog();
        if (isSuccess) {
            // On failure the adapter keeps what it had, and msg is not shown.
            mCollectionNewAdapter.setData(object);
        }
    }

    @Override
    public void showCollectApp(boolean isSuccess, String msg) {
        // The history change is recorded before the result is checked, so it also happens when the
        // save fails.
        HistoryUtil.getInstance().doHistoryChange();
        hideProgressDialog();
        UIToolKit.getInstance().showToastShort(this, msg);
        if (isSuccess) {
            finish();
        }
    }

    @Override
    public void refreshSquareList() {
        if (mCollectionNewAdapter != null) {
            // Gives the adapter the presenter's own collected list, which is the same object that
            // the add, remove and move calls change.
            mCollectionNewAdapter.setCollectData(mServiceCollectPresenter.getCollectApps());
        }
    }

    @Override
    public void collectionApps(boolean isAdd, ServiceBean.SquareItemBean itemBean) {
        if (isAdd) {
            mServiceCollectPresenter.addToCollection(itemBean);
        } else {
            mServiceCollectPresenter.removeFromCollection(itemBean);
        }
    }

    @Override
    public boolean canAdd() {
        boolean canAdd = false;
        if (mServiceCollectPresenter != null) {
            ServiceBean.AppItemBean collectApps = mServiceCollectPresenter.getCollectApps();
            if (collectApps != null && collectApps.list != null) {
                if (collectApps.list.size() < 11) {
                    canAdd = true;
                }

                if (!canAdd) {
                    UIToolKit.getInstance().showToastShort(this, "订阅应用不能多于11个！");
                }
            }
        }
        return canAdd;
    }

    @Override
    public void onItemMove(List<ServiceBean.SquareItemBean> list) {
        if (mServiceCollectPresenter != null) {
            ServiceBean.AppItemBean collectApps = mServiceCollectPresenter.getCollectApps();
            if (collectApps != null && collectApps.list != null) {
                // Swaps in the adapter's reordered list so that a later save stores the new order.
                // If no collected list is loaded yet, the move is dropped.
                collectApps.list = list;
            }
        }
    }

    @Override
    public void onGetBusinessData(boolean isSuccess, List<ServiceGroupBean> rtData) {
        if (isSuccess && !rtData.isEmpty() && !rtData.get(0).lowerList.isEmpty()) {
            // Collected apps are loaded only for the first sub-list of the first group. The
            // progress dialog stays up until onCollectedApps runs.
            mServiceCollectPresenter.getCollectedApps(rtData.get(0).lowerList.get(0));
        } else {
            hideProgressDialog();
            finish();
        }
    }

    @Override
    public String getTitleName() {
        return "收藏界面";
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
