/*
 * Drives a bus-payment QR code screen by posting form requests to a backend and turning each JSON
 * reply into one of the integer status constants below, which it hands to the bound view. Every
 * request method follows the same path: build an ArrayMap of params, execute it through the
 * request builder with headers on, deliver the reply on the Android main thread, read the string
 * "code" and switch on it. A thrown error, a parse failure or an unknown code becomes NET_ERROR.
 * The view reference is the shared state: bindView sets it, unSubscribe clears it, and every
 * callback checks it, so replies that arrive after unSubscribe are dropped. initBusCode or
 * openBusCode supplies the BusCodeStatusBean whose cardId getBusCode and autoRefresh later need.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.buscode.contract.BusCodeContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Only the auto-refresh timer keeps a Disposable; one-off requests are never stored, so they
 * cannot be cancelled and always run to completion, and only the null view check stops their
 * results.
 */
public class BusCodePresenter implements BusCodeContract.BusCodePresenter {

    /**
     * Timer subscription created by autoRefresh, and null when no refresh is running.
     * stopAutoRefresh only reaches the timer stored here, so stop the current timer before
     * starting another.
     */
    private Disposable subscribe;
    
    /**
     * Status values are the first argument of every view callback and are local to the app; the
     * server's string codes such as "0000" are mapped onto them. NET_ERROR is the catch-all for
     * transport errors, JSON failures, unknown codes and missing data.
     */
    public static final int NET_ERROR = 110;

    /**
     * Sent for server code "0014", and by initBusCode and openBusCode when the locally stored user
     * info is not authenticated, even if the server answered "0000".
     */
    public static final int UNREALNAME = 120;

    /**
     * Sent for server code "0003" by every request method except isPasswordSetted and
     * confirmConsume.
     */
    public static final int UNLOGIN = 130;

    /**
     * Sent only for "0000" replies whose data passed the method's own checks.
     */
    public static final int SUCCESS = 140;
    
    /**
     * Sent when the status data reports bindCardState as false.
     */
    public static final int UNBIND = 150;
    
    /**
     * Sent when the card is bound but openState is false.
     */
    public static final int UNSUCCSS = 160;
    
    /**
     * Sent when the card is bound and open but the password flag is false.
     */
    public static final int UNSET_PASSWORD = 170;
    
    public static final int ADD_BIND = 180;
    
    /**
     * Sent only by getBindBankCardsUrl, for server code "0093".
     */
    public static final int BIND_LIMIT = 190;
    
    public static final int INIT_BIND = 200;
    
    /**
     * Sent only by confirmConsume, for server code "0601".
     */
    public static final int ERROR_PASSWORD = 210;
    
    public static final int UNPASSWORD = 230;
    
    /**
     * Sent only by getBusCode, for server code "0097".
     */
    public static final int NEW_DEVICE = 340;
    
    /**
     * Sent only by getBusCode, for server code "0098".
     */
    public static final int FACE_REFUSE = 360;
    
    /**
     * The only link to the UI. It is null before bindView and after unSubscribe, and every
     * callback tests it before use.
     */
    private BusCodeContract.BusCodeView mBusCodeView;

    /**
     * A null view is ignored, so bindView(null) leaves the old view in place; detach with
     * unSubscribe instead.
     */
    public void bindView(BusCodeContract.BusCodeView view) {
        if (view != null){
            this.mBusCodeView = view;
        }
    }

    /**
     * Requests a payment QR code for the card in statusBean, which must be non-null. On SUCCESS
     * the parsed BusCodeBean and the caller's isReconnect are passed on. Every other outcome
     * passes a null bean and isReconnect false. The message slot carries either empty text, server
     * text or a fixed fallback, depending on the code.
     */
    @Override
    public void getBusCode(BusCodeStatusBean statusBean, String imei, String sourceIp, String checkPassword, String gps, boolean isReconnect, String certifyId) {

        // Optional inputs that are null (checkPassword, gps) leave their keys out entirely instead
        // of sending empty values.
        ArrayMap<String , String> params = new ArrayMap<>();

        if (checkPassword != null){
            // The password is AES-encrypted; the AES key itself is sent RSA-encrypted with the server's public key
            String key = AESUtils.getKey();
            // Order matters: the password bytes, in the platform default charset, are
            // Base64-encoded first, and that Base64 text is what gets AES-encrypted.
            String result = AESUtils.Encrypt(EncryptUtil.base64Encode(checkPassword.getBytes()),key);
            // The same embedded public key text appears in confirmConsume, so both places have to
            // change together.
            params.put("aesKey",AESUtils.publicEncrypt(key, AESUtils.getPublicKey("MIGfMA0GCSlQUVu1DIFYAKFYY1DYKMOXmJKLdYKOfio5FmSt/B/uFavp6Y+ML5tA8OZ3bsdUH/zvhypaPMYfgzmK6CpvVuC57lMvz9qvLAkNqIH/FFdP1m4tVGD3Zb5o4v51LR6js0/bLFpl0KdJsfq4h7fgXe7jWY/DIQ9Ao9hM+qevFsENPS8nX6cAsfMi48ebyKh1DUV3GIPBiLCOPTOC")));
            params.put("payPassword",result);
        }
        
        // Only presence matters here. Any non-empty certifyId sends the fixed flag "1", and a null
        // or empty one omits the key.
        if (!TextUtils.isEmpty(certifyId)){
            params.put("certifyId","1");
        }
        
        // The cardId here comes from a status bean that initBusCode or openBusCode reported with
        // SUCCESS; those methods only report SUCCESS when cardId is non-empty.
        params.put("cardId",statusBean.getCardId());
        
        params.put("deviceId",imei);
        
        if (gps != null) {
            params.put("gps",gps);
        }
        
        params.put("sourceIp",sourceIp);
        
        // execute yields the raw response body as a String. observeOn moves delivery to the main
        // thread, so every view callback below runs on the UI thread.
        Observable<String> observable = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/colorfulstonebus/busPay/createPayQR")
                .params(params).post().execute().observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // If this throws a JSONException, RxJava routes it to the error consumer below,
                // which reports NET_ERROR.
                JSONObject jsonObject = new JSONObject(s);
                // optString returns empty text when "code" is absent, and that falls through to
                // the default branch.
                String code = jsonObject.optString("code");
                String message;
                switch (code){
                    case "0000":
                        // A "0000" reply whose data does not parse into a BusCodeBean is still
                        // treated as a failure and reported as NET_ERROR with the fixed fallback
                        // text.
                        BusCodeBean busCodeBean = FastJsonUtils.getObject(jsonObject.optString("data"), BusCodeBean.class);
                        if (busCodeBean != null){
                            if (mBusCodeView != null){
                                // Only this branch forwards isReconnect, so the view can tell a
                                // timer-driven refresh from a user request on success.
                                mBusCodeView.onGetBusCode(SUCCESS,statusBean,busCodeBean,"",isReconnect);
                            }
                        }else{
                            if (mBusCodeView != null){
                                mBusCodeView.onGetBusCode(NET_ERROR,statusBean,null,"人气太旺了", false);
                            }
                        }
                        break;
                    case "0003":
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBusCode(UNLOGIN,statusBean,null,"未登录",false);
                        }
                        break;
                    case "0097":
                        if (mBusCodeView != null){
                            // Here the message slot carries the plaintext checkPassword the caller
                            // gave, or empty text when none was given, instead of server text.
                            mBusCodeView.onGetBusCode(NEW_DEVICE,statusBean,null,TextUtils.isEmpty(checkPassword) ? "" : checkPassword,false);
                        }
                        break;
                    case "0098":
                        // The server's message is preferred. When it is empty the fixed face-check
                        // text is used instead.
                        message = jsonObject.optString("message");
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBusCode(FACE_REFUSE,statusBean,null,TextUtils.isEmpty(message) ? "人脸验证不通过" : message,false);
                        }
                        break;
                    default:
                        message = jsonObject.optString("message");
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBusCode(NET_ERROR,statusBean,null,TextUtils.isEmpty(message) ? "人气太旺了":message, false);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Transport and parse errors are printed and then reported the same way as an
                // unparseable success.
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onGetBusCode(NET_ERROR,statusBean,null,"人气太旺了", false);
                }
            }
        });
    }

    @Override
    public void getBankCards() {
        ArrayMap<String ,String> params = new ArrayMap<>();
        params.put("limit",String.valueOf(30));
        params.put("page",String.valueOf(0));
        Observable<String> observable =  new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/icitypay/unionPayCode/queryBindCards")
                .params(params).post().execute().observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        // The card list sits in data.items. If data is missing, optJSONObject
                        // gives null and the following call throws, which ends in the error
                        // consumer as NET_ERROR.
                        String bankCard = jsonObject.optJSONObject("data").optString("items");
                        ArrayList<BankCardBean> bankCardBeans = FastJsonUtils.getArray(bankCard, BankCardBean.class);
                        // A null from getArray is reported as NET_ERROR, not as an empty list.
                        if (bankCardBeans != null){
                            if (mBusCodeView != null){
                                mBusCodeView.onGetBankCards(SUCCESS,bankCardBeans);
                            }
                        }else{
                            if (mBusCodeView != null){
                                mBusCodeView.onGetBankCards(NET_ERROR,null);
                            }
                        }
                        break;
                    case "0003":
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBankCards(UNLOGIN,null);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBankCards(NET_ERROR,null);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onGetBankCards(NET_ERROR,null);
                }
            }
        });
    }

    @Override
    public void getBindBankCardsUrl(int type) {
        ArrayMap<String,String> params = new ArrayMap<>();
        Observable<String> observable =  new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/icitypay/unionPayCode/openCard")
                .params(params).post().execute().observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        String bindCards = jsonObject.optString("data");
                        // Success requires a non-empty data string; "0000" with empty data is
                        // reported as NET_ERROR.
                        if (!TextUtils.isEmpty(bindCards)){
                            if (mBusCodeView != null){
                                mBusCodeView.onGetBindBankCardsUrl(SUCCESS,bindCards,type);
                            }
                        }else{
                            if (mBusCodeView != null){
                                mBusCodeView.onGetBindBankCardsUrl(NET_ERROR,null,type);
                            }
                        }
                        break;
                    // Unverified-identity users get UNREALNAME here, and "0093" becomes
                    // BIND_LIMIT; both send null data.
                    case "0014":
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBindBankCardsUrl(UNREALNAME,null,type);
                        }
                        break;
                    case "0003":
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBindBankCardsUrl(UNLOGIN,null,type);
                        }
                        break;
                    case "0093":
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBindBankCardsUrl(BIND_LIMIT,null,type);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onGetBindBankCardsUrl(NET_ERROR,null,type);
                        }
                        break;
                }


            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onGetBindBankCardsUrl(NET_ERROR,null,type);
                }
            }
        });
    }

    @Override
    public void initBusCode(boolean isBind) {
        ArrayMap<String ,String> params = new ArrayMap<>();
        Observable<String> observable =  new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/colorfulstonebus/busPay/queryPreposeState")
                .params(params).post().execute().delay(isBind ? 300 : 0,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        // The local authentication check runs before the data is looked at, so an
                        // unverified user gets UNREALNAME even on "0000".
                        if (BaseApplication.getUserInfo().isAuthenticate()){
                            // data is read twice: as a JSONObject for the boolean flags and as a
                            // raw string for the FastJson parse. Both must be present.
                            JSONObject object = jsonObject.optJSONObject("data");
                            String data = jsonObject.optString("data");
                            if (object != null && !TextUtils.isEmpty(data)){
                                // The flags are checked in a fixed order: bound, then opened, then
                                // password set. The first false one decides the status. For
                                // example, a bound but unopened card yields UNSUCCSS even if no
                                // password is set.
                                if (object.optBoolean("bindCardState",false)){
                                    if (object.optBoolean("openState",false)){
                                        // Flags that are missing or not booleans count as false,
                                        // so a reply without payPasswordState yields
                                        // UNSET_PASSWORD.
                                        if (object.optBoolean("payPasswordState",false)){
                                            BusCodeStatusBean busCodeStatusBean = FastJsonUtils.getObject(data, BusCodeStatusBean.class);
                                            if (mBusCodeView != null){
                                                if (busCodeStatusBean == null){
                                                    mBusCodeView.onInitBusCode(NET_ERROR,null,isBind);
                                                }else{
                                                    // SUCCESS requires a non-empty cardId, because
                                                    // getBusCode sends it as a request parameter.
                                                    if (TextUtils.isEmpty(busCodeStatusBean.getCardId())){
                                                        mBusCodeView.onInitBusCode(NET_ERROR,null,isBind);
                                                    }
                                                    else{
                                                        mBusCodeView.onInitBusCode(SUCCESS,busCodeStatusBean,isBind);
                                                    }
                                                }
                                            }
                                        }else{
                                            if (mBusCodeView != null){
                                                mBusCodeView.onInitBusCode(UNSET_PASSWORD,null,isBind);
                                            }
                                        }
                                    }else{
                                        if (mBusCodeView != null){
                                            mBusCodeView.onInitBusCode(UNSUCCSS,null,isBind);
                                        }
                                    }
                                }else{
                                    if (mBusCodeView != null){
                                        mBusCodeView.onInitBusCode(UNBIND,null,isBind);
                                    }
                                }
                            }else{
                                if (mBusCodeView != null){
                                    mBusCodeView.onInitBusCode(NET_ERROR,null,isBind);
                                }
                            }
                        }else{
                            if (mBusCodeView != null){
                                mBusCodeView.onInitBusCode(UNREALNAME,null,isBind);
                            }
                        }
                        break;
                    case "0003":
                        if (mBusCodeView != null){
                            mBusCodeView.onInitBusCode(UNLOGIN,null,isBind);
                        }
                        break;
                    case "0014":
                        if (mBusCodeView != null){
                            mBusCodeView.onInitBusCode(UNREALNAME,null,isBind);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onInitBusCode(NET_ERROR,null,isBind);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onInitBusCode(NET_ERROR,null,isBind);
                }
            }
        });
    }

    @Override
    public void isPasswordSetted() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String ,String> params = new ArrayMap<>();
        // The builder calls come in a different order than in the other methods, but the settings
        // are the same: POST, empty params, headers on.
        Observable<String> observable = builder.url("https://www.city-app.example:8443/usercenter/user/isPwdSet").post()
                .params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        // optBoolean gives false when data is missing or not a boolean.
                        boolean isSet = jsonObject.optBoolean("data");
                        if (mBusCodeView != null){
                            mBusCodeView.onPasswordSetted(isSet);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onPasswordSetted(false);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mBusCodeView != null){
                    mBusCodeView.onPasswordSetted(false);
                }
            }
        });
    }
    
    @Override
    public void autoRefresh(final BusCodeStatusBean object , final String imei , final String IP , final String gps) {
        // Refreshes the bus code every 60 seconds, starting 60 seconds from now
        subscribe = Observable.interval(60L, 60L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // When no view is bound the tick does nothing, but the timer keeps running until
                // stopAutoRefresh disposes it.
                if (mBusCodeView != null){
                    // The progress indicator is shown before the request; hiding it is up to the
                    // view's onGetBusCode handling.
                    mBusCodeView.showProgress();
                    getBusCode(object,imei,IP,null,gps,true,null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void stopAutoRefresh() {
        if (subscribe != null && !subscribe.isDisposed()){
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void openBusCode(boolean isBind, boolean refresh) {
        ArrayMap<String ,String> params = new ArrayMap<>();
        Observable<String> observable =  new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/colorfulstonebus/busPay/queryPreposeState")
                .params(params).post().execute().observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        if (BaseApplication.getUserInfo().isAuthenticate()){
                            JSONObject object = jsonObject.optJSONObject("data");
                            String data = jsonObject.optString("data");
                            if (object != null && !TextUtils.isEmpty(data)){
                                BusCodeStatusBean busCodeStatusBean = FastJsonUtils.getObject(data, BusCodeStatusBean.class);
                                // Unlike initBusCode, the flags are read from the parsed bean, and
                                // the password check uses the wallet password flag.
                                if (busCodeStatusBean.isBindCardState()){
                                    if (busCodeStatusBean.isOpenState()){
                                        if (busCodeStatusBean.isWalletPasswordState()){
                                            if (mBusCodeView != null){
                                                if (busCodeStatusBean == null){
                                                    mBusCodeView.onOpenBusCode(NET_ERROR,null,isBind,refresh);
                                                }else{
                                                    if (TextUtils.isEmpty(busCodeStatusBean.getCardId())){
                                                        mBusCodeView.onOpenBusCode(NET_ERROR,null,isBind,refresh);
                                                    }else{
                                                        mBusCodeView.onOpenBusCode(SUCCESS,busCodeStatusBean,isBind,refresh);
                                                    }
                                                }
                                            }
                                        }else{
                                            if (mBusCodeView != null){
                                                mBusCodeView.onOpenBusCode(UNSET_PASSWORD,null,isBind,refresh);
                                            }
                                        }
                                    }else{
                                        if (mBusCodeView != null){
                                            // In this branch the status bean is passed to the view
                                            // along with UNSUCCSS; the other failure branches pass
                                            // null.
                                            mBusCodeView.onOpenBusCode(UNSUCCSS,busCodeStatusBean,isBind,refresh);
                                        }
                                    }
                                }else{
                                    if (mBusCodeView != null){
                                        mBusCodeView.onOpenBusCode(UNBIND,null,isBind,refresh);
                                    }
                                }
                            }else{
                                if (mBusCodeView != null){
                                    mBusCodeView.onOpenBusCode(NET_ERROR,null,isBind,refresh);
                                }
                            }
                        }else{
                            if (mBusCodeView != null){
                                mBusCodeView.onOpenBusCode(UNREALNAME,null,isBind,refresh);
                            }
                        }
                        break;
                    case "0003":
                        if (mBusCodeView != null){
                            mBusCodeView.onOpenBusCode(UNLOGIN,null,isBind,refresh);
                        }
                        break;
                    case "0014":
                        if (mBusCodeView != null){
                            mBusCodeView.onOpenBusCode(UNREALNAME,null,isBind,refresh);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onOpenBusCode(NET_ERROR,null,isBind,refresh);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onOpenBusCode(NET_ERROR,null,isBind,refresh);
                }
            }
        });
    }

    @Override
    public void showResult(String result) {
        if (mBusCodeView != null){
            mBusCodeView.onShowResult(result);
        }
    }

    @Override
    public void confirmConsume(String password,String qrNo,String tradeNum,String receiveId,String receiveType,String carCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        
        String key = AESUtils.getKey();
        String result = AESUtils.Encrypt(EncryptUtil.base64Encode(password.getBytes()),key);
        params.put("aesKey",AESUtils.publicEncrypt(key, AESUtils.getPublicKey("MIGfMA0GCSlQUVu1DIFYAKFYY1DYKMOXmJKLdYKOfio5FmSt/B/uFavp6Y+ML5tA8OZ3bsdUH/zvhypaPMYfgzmK6CpvVuC57lMvz9qvLAkNqIH/FFdP1m4tVGD3Zb5o4v51LR6js0/bLFpl0KdJsfq4h7fgXe7jWY/DIQ9Ao9hM+qevFsENPS8nX6cAsfMi48ebyKh1DUV3GIPBiLCOPTOC")));
        params.put("payPassword",result);
        params.put("qrNo" , qrNo);
        params.put("voucherNum",tradeNum);
        params.put("upReserved" , receiveId);
        params.put("reqReserved" , receiveType);
        
        Observable<String> observable = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-app.example:8443/icitypay/unionPayCode/addnOpNotif").params(params)
                .post().execute().observeOn(AndroidSchedulers.mainThread());
        // The second callback argument is always null. Only "0000" (SUCCESS) and "0601"
        // (ERROR_PASSWORD) are told apart; everything else, including errors, is NET_ERROR.
        observable.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code){
                    case "0000":
                        if (mBusCodeView != null){
                            mBusCodeView.onConfirmConsume(SUCCESS,null);
                        }
                        break;
                    case "0601":
                        if (mBusCodeView != null){
                            mBusCodeView.onConfirmConsume(ERROR_PASSWORD,null);
                        }
                        break;
                    default:
                        if (mBusCodeView != null){
                            mBusCodeView.onConfirmConsume(NET_ERROR,null);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mBusCodeView != null){
                    mBusCodeView.onConfirmConsume(NET_ERROR,null);
                }
            }
        });
    }

    @Override
    public void showSecurityConfirm(String result, String unionNum, String tradeNum, String tradeFlow, String terminalId, boolean isBind) {
        if (mBusCodeView != null){
            mBusCodeView.onShowSecurityConfirm(result,unionNum,tradeNum,tradeFlow,terminalId,isBind);
        }
    }

    @Override
    public void unSubscribe() {
        if (mBusCodeView != null){
            mBusCodeView = null;
        }
    }
}
