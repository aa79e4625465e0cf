/*
 * Shows the top weather strip, hidden until data arrives. updateWeather stores the bean and fills
 * the temperature range, icon and description, and hides the strip again when given null.
 */
package com.caldanor.icity.older.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.bean.WeatherBean;
import com.caldanor.icity.older.view.ElderHomeFragment;

/**
 * 首页顶部天气
 */
public class WeatherModule extends BaseModule {
    private WeatherBean mWeatherBean;

    TextView mDescTv;

    TextView mTempTv;

    ImageView mIcon;

    public WeatherModule(ElderHomeFragment homeFragment) {
        super(homeFragment);

        mDescTv = rootView.findViewById(R.id.weather_desc);//天气描述
        mTempTv = rootView.findViewById(R.id.weather_temp);//温度
        mIcon = rootView.findViewById(R.id.weather_icon);//icon

        // mWeatherBean is never set before this point, so the strip always starts hidden.
        if (mWeatherBean == null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.older_top_weather;
    }

    public void updateWeather(WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        // A null bean hides the strip without clearing it, so the last texts stay in the views
        // until the next non-null update.
        if (mWeatherBean != null) {
            rootView.setVisibility(View.VISIBLE);
            if (mTempTv != null) {
                // The getLtem value comes first, then the getHtem value. For example, 3 and 9
                // render as "3 ~ 9℃".
                mTempTv.setText(mWeatherBean.getLtem() + " ~ " + mWeatherBean.getHtem() + "℃");
            }
            if (mIcon != null) {
                PictureUtils.loadCityLogoIntoView(context, mWeatherBean.getWeatherImgUrl(), mIcon);
            }
            if (mDescTv != null) {
                mDescTv.setText(mWeatherBean.getWeather());
            }
        } else {
            rootView.setVisibility(View.GONE);
        }

    }
}
