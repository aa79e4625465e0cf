/*
 * Singleton data source that returns an Observable for the request whose response carries the QR
 * code URL; it posts an empty JSON body with the header flag set and leaves all parsing to the
 * subscriber.
 */
package com.caldanor.busi_cert.data;

import com.caldanor.busi_cert.contract.QRCodeContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * 二维码页面数据层
 */
public class QRCodeDataSource implements QRCodeContract.QRCodeUrlDataSource {

    private static final QRCodeDataSource instance = new QRCodeDataSource();

    public static QRCodeDataSource getInstance(){
        return instance;
    }

    private QRCodeDataSource(){}

    @Override
    public Observable<String> getQRCodeUrlFromNet() {
        // Builds the same request as QRDataSource.getQRCodeUrlFromNet, retry settings included.
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/operation/qrCode/getQRcodeUrl.V.2.0")
                .isHaveHeader(true)
                .post()
                .params(new JSONObject())
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();

    }
}
