/*
 * Singleton data source behind QRPresenter for the electronic license screen. Each method builds
 * one POST request with the header flag set and returns the builder's Observable of the raw
 * response string, which the presenter parses by its "code" field. Only the password check sends
 * fields. The other three post an empty JSON object and set the retry flag with a limit of one.
 */
package com.caldanor.busi_cert.data;

import androidx.collection.ArrayMap;

import com.caldanor.busi_cert.contract.QRContract;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * 电子证照数据层
 */
public class QRDataSource implements QRContract.QRDataSource {

    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance handed out by getInstance.
     */
    private static final QRDataSource dataSource = new QRDataSource();

    public static QRDataSource getInstance(){
        return dataSource;
    }

    private QRDataSource(){
    }

    @Override
    public Observable<String> verifyLoginPwd(String username, String loginPwd) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("phone", username);
        // Only the output of AESUtils.sm3Encrypt goes into the params map, not the plain loginPwd.
        params.put("passWord", AESUtils.sm3Encrypt(loginPwd));
        return builder
                .url("https://api.example:8443/usercenter/user/checkPwdForBindEmail.v.2.0")
                .post()
                .isHaveHeader(true)
                .params(params)
                .execute();
    }

    @Override
    public Observable<String> getQRCodeUrlFromNet() {
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/operation/qrCode/getQRcodeUrl.V.2.0")
                .isHaveHeader(true)
                .post()
                .params(new JSONObject())
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();

    }

    @Override
    public Observable<String> getHasLicenses() {
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/elecLicenses/elecLicense/hasLicenses")
                .isHaveHeader(true)
                .post()
                .params(new JSONObject())
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> pollRequest() {
        // Each call sends one request, so repeating the check is up to the caller.
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/elecLicenses/elecLicense/checkCodeScaned")
                .isHaveHeader(true)
                .post()
                .params(new JSONObject())
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

}
