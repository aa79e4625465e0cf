/*
 * Presenter for the settings screen whose only behaviour is reacting to one activity result code
 * by asking the view to show the login module; its subscription hooks do nothing.
 */
package com.caldanor.comp_user_center.settings.presenter;

import android.content.Intent;

import com.caldanor.comp_user_center.settings.contract.SettingContract;

public class SettingPresenter implements SettingContract.Presenter {

    private static final String TAG = "SettingPresenter";
    private SettingContract.View mView;

    public SettingPresenter(SettingContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * requestCode and data are ignored, so any launched activity that returns this result code
     * triggers the login module.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 207: result code returned by the login page
        if (resultCode == 207) {
            mView.showLoginModule();
        }
    }
}
