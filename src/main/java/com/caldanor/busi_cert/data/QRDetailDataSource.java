/*
 * Singleton data source that asks for the detail of one license: it posts the license type and car
 * code as JSON and returns an Observable of the raw response string.
 */
package com.caldanor.busi_cert.data;

import com.caldanor.busi_cert.contract.QRDetailContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子证照详情数据层
 */
public class QRDetailDataSource implements QRDetailContract.QRDetailDataSource {

    private static QRDetailDataSource instance = new QRDetailDataSource();

    public static QRDetailDataSource getInstance() {
        return instance;
    }

    /**
     * 单例模式
     */
    private QRDetailDataSource() {
    }

    /**
     * 获取证照详情
     */
    @Override
    public Observable<String> getCardDetail(String licenseCode, String carCode) {
        // licenseCode is sent under the key "typeId". With a null argument, JSONObject.put drops
        // that key instead of storing a null.
        JSONObject param = new JSONObject();
        try {
            param.put("typeId", licenseCode);
            param.put("carCode", carCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other requests in these data sources, no retry settings are given here.
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/elecLicenses/elecLicense/licenseCodeUrl")
                .post()
                .params(param)
                .isHaveHeader(true)
                .execute();
    }

}
