/*
 * The city chooser (/city/CityChoseNewActivity) that Settings → 切换城市 and
 * ClickHelperUtil.doJumpCityChose open. It is a view of the main screen's MainPresenter: getCityList
 * brings the open cities grouped by province, each city is a row, and a tap makes that city the
 * user's current one (kept in the stored user info and sent with updateCurrentCityCode) and closes
 * the chooser.
 */
package com.caldanor.icity.dazhousc.modules.city;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.comp_update.AppVersionBean;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.main.contract.MainContract;
import com.caldanor.icity.dazhousc.modules.main.model.HomeOpenCityBean;
import com.caldanor.icity.dazhousc.modules.main.presenter.MainPresenter;
import com.caldanor.icity.ib.model.IcityBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市
 */
@Route(path = "/city/CityChoseNewActivity")
public class CityChoseNewActivity extends BaseActivity implements MainContract.View {

    /**
     * Not unsubscribed when the chooser closes: the city update it sends on a pick has to outlive
     * the screen.
     */
    private MainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_activity_city_chose);
        findViewById(R.id.iv_city_back).setOnClickListener(v -> finish());
        presenter = new MainPresenter(this);
        presenter.getCityList(false);
    }

    @Override
    public String getTitleName() {
        return "切换城市";
    }

    @Override
    public void onGetCityList(List<HomeOpenCityBean> openCities) {
        LinearLayout list = findViewById(R.id.ll_city_list);
        list.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (HomeOpenCityBean province : openCities) {
            TextView header = new TextView(this);
            header.setText(province.name);
            header.setPadding(padding, padding / 2, padding, padding / 2);
            list.addView(header);
            for (HomeOpenCityBean.CitysBean city : province.citys) {
                TextView row = new TextView(this);
                row.setText(city.name);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(v -> choose(city));
                list.addView(row);
            }
        }
    }

    private void choose(HomeOpenCityBean.CitysBean city) {
        UserInfoBean user = BaseApplication.getUserInfo();
        user.setUserLocation(city.name, city.code);
        SpHelper.getInstance().refreshUserInfo(user);
        presenter.updateCurrentCityCode(city.code);
        finish();
    }

    @Override
    public void onGetTabs(boolean isFour, boolean useLocal, boolean isReset) {
    }

    @Override
    public void changeBottomTab(int selected) {
    }

    @Override
    public void onAppPublicByModule(boolean success, ArrayList<IcityBean> list) {
    }

    @Override
    public void onShortcutGot(JSONArray formatted) {
    }

    @Override
    public void onCheckNoticeStateResult(boolean open) {
    }

    @Override
    public void showUpdateDialog(boolean silent, boolean useLib, AppVersionBean bean) {
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
