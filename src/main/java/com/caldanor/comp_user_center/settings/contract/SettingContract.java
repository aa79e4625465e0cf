/*
 * Contract between the settings screen and its presenter. The presenter only receives activity
 * results, and the view exposes title and view setup, a login-module hook, loading-dialog control,
 * its Context and a cache-size step.
 */
package com.caldanor.comp_user_center.settings.contract;

import android.content.Context;
import android.content.Intent;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface SettingContract {

    interface Presenter extends BasePresenter<View> {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends BaseView<Presenter> {

        void initTitle();

        void initView();

        void showLoginModule();

        void showLoadingDialog();

        void hideLoadingDialog();

        Context getContext();

        void getCacheSize();
    }
}
