/*
 * Declares the view and presenter pair for turning fingerprint login on or off, with the presenter
 * reporting each server outcome back through updateLoginStatus.
 */
package com.caldanor.comp_user_center.safecenter.safesetting.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface FingerContract {
    interface View extends BaseView<Presenter>{
        /**
         * hasSetSuccess tells whether the request succeeded. loginResult is the resulting on or
         * off state, and FingerPresenter passes false for both on any failure.
         */
        void updateLoginStatus(boolean hasSetSuccess , boolean loginResult,String msg);
    }

    interface Presenter extends BasePresenter<View>{
        /**
         * 设置|取消 指纹登陆
         *
         * @param status  1：开启
         */
        void setFingerLogin(int status);
    }
}
