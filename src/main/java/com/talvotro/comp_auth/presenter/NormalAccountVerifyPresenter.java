/*
 * Runs two identity requests for a view: a real-name check that matches name, encrypted ID card
 * and mobile, and a lookup of the phone and image tied to an ID card. Both post through
 * ICityHttpOperation, switch to the main thread and branch on the JSON "code" string. Each request
 * ends in exactly one view callback, success or failure. On verification success the nested "data"
 * object is split into a mark bean and a verify bean, which are handed to the view together.
 */
package com.talvotro.comp_auth.presenter;

import androidx.collection.ArrayMap;

import com.talvotro.comp_auth.contract.NormalAccountVerifyContract;
import com.talvotro.comp_auth.model.MarkBean;
import com.talvotro.comp_auth.model.VerifyBean;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class NormalAccountVerifyPresenter implements NormalAccountVerifyContract.Presenter {

    private static String TAG = "AccountVerifyPresenter";

    private NormalAccountVerifyContract.View mView;

    public NormalAccountVerifyPresenter(NormalAccountVerifyContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void doVerify(String realName, String idCard, String mobile) {
        // Only the ID card is encrypted with AESUtils; real name and mobile are sent as given.
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("idCard", AESUtils.idCardEncrypt(idCard));
        params.put("realName",realName);
        params.put("mobile",mobile);
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.service.example:8443/usercenter/userV21/phoneCheck")
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        // "0000" is success. The listed codes pass the server's own "message" to
                        // the view. Any other code, and any request error, shows a fixed failure
                        // text, so the view never sees the message of an unlisted code.
                        switch (code) {
                            case "0000" :
                                dealVerifyData(object);
                                break;
                            case "0003":
                            case "2001":
                            case "2410":
                            case "2414":
                            case "2411":
                            case "2412":
                            case "2413":
                            case "2415":
                            case "2416":
                            case "2417":
                            case "2418":
                            case "2420":
                                mView.handleVerifyStatus(false, null, null,object.optString("message"));
                                break;
                            default:
                                mView.handleVerifyStatus(false, null, null,"实名认证失败");
                                break;
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request failures collapse into the same fixed failure text as unlisted
                        // codes, with no verify or mark bean.
                        mView.handleVerifyStatus(false, null, null,"实名认证失败");
                    }
                });
    }


    /**
     * Reads "markInfo" and "AccountSecurityInfo" from "data" as JSON strings and parses each with
     * FastJsonUtils. optString yields an empty string when a key is absent. Called from the "0000"
     * branch of doVerify, and the view always receives success here.
     */
    public void dealVerifyData(JSONObject object){
        JSONObject data = object.optJSONObject("data");
        String markInfo = data.optString("markInfo");//成就标记信息
        String AccountSecurityInfo = data.optString("AccountSecurityInfo");//验证信息
        MarkBean markBean = FastJsonUtils.getObject(markInfo,MarkBean.class);
        VerifyBean verifyBean = FastJsonUtils.getObject(AccountSecurityInfo,VerifyBean.class);
        mView.handleVerifyStatus(true, verifyBean, markBean,"实名认证成功");
    }

    @Override
    public void getCustPhoneByIdCard(String id) {
        ArrayMap<String,String> params = new ArrayMap<>();
        // The ID card is encrypted the same way as in doVerify, so both endpoints receive the same
        // encrypted form.
        params.put("idCard",AESUtils.idCardEncrypt(id));

        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.service.example:8443/usercenter/userV21/getCustInfoByIdCard")
                .params(params)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        // Any code other than "0000", and any request error, reports false with
                        // all three values null. On success, mobilePhone, imgUrl and isExist are
                        // passed as strings, each empty when missing.
                        switch (code) {
                            case "0000" :
                                JSONObject data = object.optJSONObject("data");
                                String custphone = data.optString("mobilePhone");
                                String imgUrl = data.optString("imgUrl");
                                String isExist = data.optString("isExist");
                                mView.ongetCustPhoneByIdCard(true,custphone,imgUrl,isExist);
                                break;
                            default:
                                mView.ongetCustPhoneByIdCard(false,null,null,null);
                                break;
                        }

                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.ongetCustPhoneByIdCard(false,null,null,null);
                    }
                });
    }

    @Override
    public void unSubscribe() {

    }
}
