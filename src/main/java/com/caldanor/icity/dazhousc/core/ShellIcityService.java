package com.caldanor.icity.dazhousc.core;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * 闪屏广告预取：拉取当前城市的闪屏，把图片下载到本地，下载好的清单存到 icity_splash_ad_download，
 * 供下次启动或从后台回来时显示
 */
public class ShellIcityService {
    private static final String TAG = "ShellIcityService";
    static final String AD_URL = "https://www.portal-one.example:8443/operation/advert/findAdvert.v.2.0";

    private Disposable disposable;

    public void getAd() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        disposable = new ICityHttpOperation.ICityRequestBuilder().url(AD_URL).post().params(params).isHaveHeader(true)
                .execute()
                .flatMap(res -> {
                    JSONObject json = new JSONObject(res);
                    List<AdImageBean> ads = new ArrayList<>();
                    JSONArray data = json.optJSONArray("data");
                    if ("0000".equals(json.optString("code")) && data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            ads.add(FastJsonUtils.getObject(data.optJSONObject(i).toString(), AdImageBean.class));
                        }
                    }
                    return Observable.fromIterable(ads)
                            .concatMap(this::download)
                            .toList().toObservable();
                })
                .subscribe(this::save, e -> LogProxy.w(TAG, "getAd", e));
    }

    /**
     * 下载一个闪屏图片（已在本地的跳过），发出下载好的闪屏
     */
    private Observable<AdImageBean> download(AdImageBean ad) {
        String path = ad.getAdImagePath();
        if (new File(path).exists()) {
            return Observable.just(ad);
        }
        // 与 AdImageBean.getAdImagePath 相同：比 16:9 更长的屏幕用长图
        float ratio = 1.0f * DeviceUtil.getDeviceScreenWidth(BaseApplication.getInstance())
                / DeviceUtil.getDeviceScreenHeight(BaseApplication.getInstance());
        String url = ratio < 9f / 16f ? ad.longImgUrl : ad.imgUrl;
        if (TextUtils.isEmpty(url)) {
            return Observable.empty();
        }
        return new ICityHttpOperation.ICityLoadFileRequestBuilder().url(url).download().to(path).execute()
                .filter(state -> state.optInt("LOAD_STATE") == 1)
                .map(state -> ad)
                .onErrorResumeNext(Observable.empty());
    }

    private void save(List<AdImageBean> ads) {
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_SPLASH_AD_DOWNLOAD, ads.isEmpty() ? "" : JSON.toJSONString(ads));
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
