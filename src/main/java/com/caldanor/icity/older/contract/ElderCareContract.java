/*
 * Defines the MVP contract for the elderly home page: the presenter's getElderlyData loads page
 * data, which reaches the view through onGetElderlyData, while weather arrives separately through
 * showWeather.
 */
package com.caldanor.icity.older.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.older.bean.ElderlyHomePageBean;
import com.caldanor.icity.older.bean.WeatherBean;

/**
 * describe: 老年版首页契约
 */
public interface ElderCareContract {
    /**
     * 老年版首页View
     */
    interface View extends BaseView<Presenter> {
        void onGetElderlyData(boolean refreshSuccess, ElderlyHomePageBean pageBean);

        void showWeather(WeatherBean weatherBean);
    }

    interface Presenter extends BasePresenter<View> {
        void getElderlyData();
    }

}
