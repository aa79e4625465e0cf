/*
 * The "mine" tab (route /mine/MineFragment): owns the MinePresenter, asks it for the dynamic
 * modules and, once logged in, the user's and the app-side personal data and the unread message
 * count, follows login changes and count updates, and hands what arrives to the city page it hosts
 * (DaZhouUserFragment).
 */
package com.caldanor.comp_user_center.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.dazhou.DaZhouUserFragment;
import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.eventbus.MessageEvent;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.message.manager.MessageManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class MineFragment extends BaseFragment implements MineContract.UserProfileView, LoginUtil.LoginStateWatcher {

    private MineContract.UserProfilePresenter presenter;
    private DaZhouUserFragment page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MinePresenter(this);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mine_host, container, false);
        page = new DaZhouUserFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.mine_container, page).commitNow();
        loadData();
        return view;
    }

    /** 重新拉取页面数据：模块总要取，个人数据仅在登录后取 */
    private void loadData() {
        presenter.getModulesInfo();
        if (LoginUtil.getInstance().isLogin()) {
            presenter.getPersonalDataOfUser();
            presenter.getPersonalDataOfApp();
            presenter.getIsOpenLicense();
            MessageManager.getInstance().getUnreadMessageCount(count -> {
                if (page != null) {
                    page.showNewsCount(count);
                }
            });
        }
    }

    /** 未读消息数变化（MessageManager.updateUnReadMsgCount） */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        super.onReceiveMsg(event);
        if (event.getCode() == 1000 && page != null) {
            try {
                page.showNewsCount(Integer.parseInt(event.getMessage()));
            } catch (NumberFormatException e) {
                LogProxy.w("MineFragment", "unread count " + event.getMessage());
            }
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        if (!isLogin && page != null) {
            page.showUserInfo(false, null);
        }
        if (isAdded()) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        super.onDestroy();
    }

    @Override
    public void onGetModulesInfo(boolean success, List<ModuleInfoBean> modules) {
        if (success && modules != null && page != null) {
            page.showModules(modules);
        }
    }

    @Override
    public void showPersonalDataOfUser(boolean success, UserPersonalBean userPersonalBean) {
        if (page != null) {
            page.showUserInfo(success && LoginUtil.getInstance().isLogin(), userPersonalBean);
        }
    }

    @Override
    public void showPersonalDataOfApp(boolean success, AppPersonalBean appPersonalBean) {
    }

    @Override
    public void onOpenLicenseGet(String isNeed, String url, String isNeedPassword) {
    }

    @Override
    public void onGetUserInviteQrCode(boolean success, String gotoUrl) {
    }

    @Override
    public void onCheckIfForeignerVerifyResult(boolean isForeigner, String msg) {
    }

    @Override
    public void showRedPoint(boolean show) {
    }

    @Override
    public void updateMine() {
        loadData();
    }

    @Override
    public String getViewName() {
        return "我的";
    }

    @Override
    public String getTitle() {
        return "我的";
    }
}
