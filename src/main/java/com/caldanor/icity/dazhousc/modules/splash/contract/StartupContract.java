/*
 * Defines the MVP pair for the startup screen. The presenter checks the token, fetches the ad,
 * sets the push alias, and checks or downloads a certificate. The view receives the ad bean with
 * an isAd flag, the token check outcome with its Throwable, and its own checkCer call.
 */
package com.caldanor.icity.dazhousc.modules.splash.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;

public interface StartupContract {
    interface View extends BaseView<Presenter> {
        void showAdView(AdImageBean adImageBean, boolean isAd);

        void onCheckTokenRes(boolean success, Throwable error);

        /**
         * 检查证书
         */
        void checkCer();
    }


    interface Presenter extends BasePresenter<View> {
        void checkToken(boolean isAutoLogin);//检查token

        /**
         * 获取广告
         */
        void getAd();

        /**
         * 设置极光别名
         */
        void setJpushAlias();

        /**
         * 检查证书
         */
        void checkCer();

        /**
         * 下载证书
         */
        void downloadCer(String url);
    }

}
