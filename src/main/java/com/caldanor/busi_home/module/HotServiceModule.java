/*
 * Shows hot services in a four-column grid, preferring the logged-in user's saved services from
 * the local database over the list passed in. updateData keeps the last non-null list in mList.
 * For a logged-in user it queries the database by customer id and, on the main thread, shows the
 * saved items if there are any. Otherwise, and also on a failed query, it shows mList. Logged-out
 * users always see mList. Clicking the more entry opens the collect page when logged in or the
 * login page otherwise. Other items go to JumpHelper with the type from updateType.
 */
package com.caldanor.busi_home.module;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.HotServiceAdapter;
import com.caldanor.busi_home.db.HomePageDbOperate;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * 热门服务
 */
public class HotServiceModule extends BaseModule {
    private final HotServiceAdapter hotServiceAdapter;
    private String mType;
    /**
     * 首页列数
     */
    public static final int SPAN_COUNT = 4;
    private ArrayList<HomePageItemBean> mList;

    @Override
    int getLayoutRes() {
        return R.layout.home_module_hot_service;
    }

    public HotServiceModule(HomePageFragment fragment) {
        super(fragment);
        RecyclerView hotServiceRecycler = rootView.findViewById(R.id.home_module_hot_service_recycler);
        hotServiceRecycler.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        // A fixed size means changes to the adapter's items do not make the grid resize itself.
        hotServiceRecycler.setHasFixedSize(true);
        hotServiceRecycler.setNestedScrollingEnabled(false);
        hotServiceAdapter = new HotServiceAdapter(context);
        hotServiceRecycler.setAdapter(hotServiceAdapter);
        hotServiceAdapter.addOnItemClickListener((isMore, bean, position) -> {
            if (isMore) {
                if (LoginUtil.getInstance().isLogin()) {
                    ARouter.getInstance().build("/banshi/CollectActivity").navigation();
                } else {
                    ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                }
            } else {
                String currentPageId = fragment.getString(R.string.home_tab_title) + "_热门服务";
                JumpHelper.setICityBean2Jump(currentPageId, bean, mType, position);
            }
        });
    }


    /**
     * 设置数据
     */
    public void updateData(ArrayList<HomePageItemBean> list) {
        // A null argument keeps the previous mList, so the grid still redraws from the last data.
        if (list != null) {
            mList = list;
        }
        if (LoginUtil.getInstance().isLogin()) {
            int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
            HomePageDbOperate.getInstance().query(custId + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(iCityBeans -> {
                        // An empty or null query result falls back to mList, and if both are
                        // missing the grid keeps what it showed.
                        if (iCityBeans != null && !iCityBeans.isEmpty()) {
                            hotServiceAdapter.setData(iCityBeans);
                        } else if (mList != null) {
                            hotServiceAdapter.setData(mList);
                        }
                    }, throwable -> {
                        if (mList != null) {
                            hotServiceAdapter.setData(mList);
                        }
                    });
        } else if (mList != null) {
            hotServiceAdapter.setData(mList);
        }
    }

    public void updateType(String mType) {
        this.mType = mType;
    }
}
