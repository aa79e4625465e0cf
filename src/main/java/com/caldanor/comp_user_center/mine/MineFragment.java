/*
 * Base of the "mine" tab: owns the MinePresenter, asks it for the dynamic modules, the user's and
 * the app-side personal data when shown, and follows login changes. The city page that lays the
 * data out is a subclass (DaZhouUserFragment); the callbacks it does not need stay empty here.
 */
package com.caldanor.comp_user_center.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.ib.util.LoginUtil;

public abstract class MineFragment extends BaseFragment implements MineContract.UserProfileView, LoginUtil.LoginStateWatcher {

    protected MineContract.UserProfilePresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MinePresenter(this);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    /** 重新拉取页面数据：模块总要取，个人数据仅在登录后取 */
    protected void loadData() {
        presenter.getModulesInfo();
        if (LoginUtil.getInstance().isLogin()) {
            presenter.getPersonalDataOfUser();
            presenter.getPersonalDataOfApp();
            presenter.getIsOpenLicense();
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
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
