/*
 * Fetches the business-hall data as raw JSON text for the user's city, either from the network or
 * from the disk cache. A successful network response is written to the cache under the endpoint
 * address plus the city code, then passed on unchanged. The local path reads that same key.
 */
package com.caldanor.icity.busi_msb_banshi.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.busi_msb_banshi.contract.MsbBusinessDataSource;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * 敏速办业务大厅远程数据源
 */
public class MsbBusinessRemoteDataSource implements MsbBusinessDataSource {

    @Override
    public Observable<String> getBusinessData(){
        // interfaceType is always sent as "0" together with the city code, in a POST with headers
        // enabled.
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        params.put("interfaceType","0");
        Observable<String> observable = new ICityHttpOperation.ICityRequestBuilder().url("https://www.service.example:8443/officehall/officeHall/getInfo").isHaveHeader(true).post().params(params).execute();
        return observable.map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                // 请求成功时按城市缓存结果
                if (jsonObject.optString("code").equals("0000")){
                    DiskLruCacheHelper.asyncWriteStringToCache("https://www.service.example:8443/officehall/officeHall/getInfo" + BaseApplication.getUserInfo().getCityCode(),s);
                }
                return s;
            }
        });
    }

    @Override
    public Observable<String> getBusinessDataLocal() {
        Observable<String> observable =  DiskLruCacheHelper.getLocal("https://www.service.example:8443/officehall/officeHall/getInfo" + BaseApplication.getUserInfo().getCityCode());
        return observable;
    }

}
