/*
 * Pairs the web-container screen with its presenter: the view asks the Presenter for data, and
 * each request is answered by one matching View callback (getThirdAppInfo → onGetThirdAppInfo,
 * collectOrDisCollectApp → onCollectAppResult, getApplicationByGotoUrl → onGetApplicationInfo,
 * getAppIcon → onAppIconGot, getAppInfo → onAppInfoGot or onAppOutOfDate). The View also lends the
 * presenter its NewBridgeWebview, through which share results and shortcut info reach the page.
 */
package com.caldanor.icity.busiweb.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.web.NewBridgeWebview;

import org.json.JSONException;
import org.json.JSONObject;

public interface NewWebViewContract {

    /**
     * Values sent to the server as isCollect and echoed back unchanged as the action of
     * onCollectAppResult.
     */
    String TO_COLLECT = "1";
    String TO_DISCOLLECT = "0";


    interface Presenter extends BasePresenter<View> {
        /**
         * 获取第三方应用信息
         */
        void getThirdAppInfo(String queryAppId);
        void collectOrDisCollectApp(String appId, String toCollect);
        /**
         * The presenter never reads callback; it is handed back with the result so the view can
         * answer the request that asked.
         */
        void getApplicationByGotoUrl(String gotoUrl, JSONObject callback);
        void getAppIcon(int appId);
        void getAppInfo(String appId, int typeValue);

        /**
         * State "1" makes the presenter show a success toast; the page is then told this state, or
         * "2" if the request fails.
         */
        void sharedToServer(JSONObject params, String state) throws JSONException;

    }

    interface View extends BaseView<Presenter> {
        /**
         * appInfo is null when the lookup fails or the server returns a non-success code.
         */
        void onGetApplicationInfo(String appInfo, JSONObject callback);

        void onAppInfoGot(boolean b, IcityBean icityBean);

        void onAppOutOfDate(String name, String tip);

        void onAppIconGot(boolean b, String icon, String title);
        /**
         * All flags false and a null bean mean failure, whether from the server or the network.
         */
        void onGetThirdAppInfo(boolean isExist, boolean isPossibleToCollect, boolean isCollected,boolean isScreen, ThirdAppInfoBean thirdAppInfoBean);


        /**
         * 收藏或取消收藏结果
         * @param success true成功，false失败
         * @param action "0"取消，“1”收藏
         * @param msg
         */
        void onCollectAppResult(boolean success, String action, String msg);

        /**
         * 显示加载失败页面
         */
        void showFail(String msg);

        /**
         * 显示默认h5页面
         */
        void hideFail();

        /**
         * 初始化ui视图
         */
        void initView();

        /**
         * get bridge web view
         *
         * @return bridge web view
         */
        NewBridgeWebview getBridgeWebView();
        void goShare(String title,String summary,String imgUrl,String link,String markId,String appId,boolean isScreenUrl);

        void initIntent();

        /**
         * right menu
         */
        void setIvShare(String title, String url, String thumbnail, String summary, String id, String appId);
        /**
        * goBack
         */
        void h5GoBack();
        /**
        * close H5
         */
        void setClose();

        void setTitleName(String title);

        void setRightTitle();

        void setShareIsToShow();

        void setUrlTitle();
    }
}
