/*
 * Defines the MVP contract for the main screen. The View side receives results: tab layout flags,
 * bottom-tab switches, a module's public app list, formatted shortcuts, notice state and an update
 * dialog request. The abstract Presenter, bound to that View through IcityBasePresenter, declares
 * the requests that produce them. The two types are paired through their generic parameters.
 */
package com.caldanor.icity.dazhousc.modules.main.contract;

import android.content.Context;

import com.caldanor.comp_update.AppVersionBean;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.dazhousc.modules.main.model.HomeOpenCityBean;
import com.caldanor.icity.ib.el.IcityBasePresenter;
import com.caldanor.icity.ib.model.IcityBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public interface MainContract {

    interface View extends BaseView<Presenter> {
        void onGetTabs(boolean isFour, boolean useLocal, boolean isReset);

        void changeBottomTab(int selected);

        void onAppPublicByModule(boolean success, ArrayList<IcityBean> list);

        void onShortcutGot(JSONArray formatted);

        void onCheckNoticeStateResult(boolean open);

        void showUpdateDialog(boolean silent, boolean useLib, AppVersionBean bean);

        Context getViewContext();

        /**
         * The open cities getCityList read, grouped by province. The main screen does nothing with
         * them (its presenter keeps the logos); the city chooser lists them.
         */
        default void onGetCityList(List<HomeOpenCityBean> openCities) {
        }
    }

    /**
     * Presenter is an abstract class rather than an interface so it can extend IcityBasePresenter
     * typed to this contract's View.
     */
    abstract class Presenter extends IcityBasePresenter<View> {

        public abstract void getTabs();

        public abstract void getCityList(boolean showProgress);

        public abstract void updateCurrentCityCode(String code);

        public abstract void getLocation();

        public abstract void getPublicAppByModule();

        public abstract void getDynamicShortcut();

        public abstract void checkNewVersion();

        public abstract void checkNoticeState(String type);
    }
}
