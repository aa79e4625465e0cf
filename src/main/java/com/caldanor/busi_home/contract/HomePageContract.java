/*
 * Declares the home page MVP contract: the view shows dynamic home data, flagged as cached or not,
 * and weather, and handles back presses, while the presenter loads home data either normally or
 * from network only.
 */
package com.caldanor.busi_home.contract;

import com.caldanor.busi_home.model.HomePageBean;
import com.caldanor.busi_home.model.NewWeatherBean;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.ib.el.IcityBasePresenter;

/**
 * 首页契约类
 */
public interface HomePageContract {

    interface HomepageView extends BaseView {

        void showDynamicHome(boolean isCache, HomePageBean bean);

        void showWeather(NewWeatherBean newWeatherBean);

        boolean onBackPressed();

    }

    abstract class HomepagePresenter extends IcityBasePresenter<HomepageView> {

        public abstract void getDynamicHomeData();

        public abstract void getDynamicHomeOnlyNet();

    }

}
