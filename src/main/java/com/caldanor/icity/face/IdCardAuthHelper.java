/*
 * Runs a real-name face check in three steps. It first gets a verification token from the backend,
 * then runs liveness through MegLiveManager's preDetect and startDetect, and finally uploads the
 * liveness data for checking on the server. Each final branch calls FaceResultListener.faceResult
 * once when a listener is given: 119 with an empty message on success, 120 with a mapped tip when
 * the backend rejects or the network fails, and 114 with the SDK's message when liveness fails. On
 * a BaseActivity context a progress dialog is shown, and every final branch hides it.
 */
package com.caldanor.icity.face;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class IdCardAuthHelper {

    private static final String TAG = "IdCardAuthHelper";

    /**
     * Returns the one shared instance. The nested holder class is set up on the first call, and
     * JVM class initialization builds the instance only once even if threads race. All flow state
     * travels through parameters and closures, not fields.
     */
    public static IdCardAuthHelper getInstance() {
        return IdCardAuthHelper.LAZY_INSTANCE.authHelper;
    }

    private static class LAZY_INSTANCE {
        public static IdCardAuthHelper authHelper = new IdCardAuthHelper();
    }

    /**
     * 获取人脸核验 token，再进行活体检测并提交核验结果
     */
    public void startNameByIdCard(Context context, String userName, String idCard, String atSecret, String atkey, FaceResultListener listener){
        // trim() throws NullPointerException on null, so both secrets must be non-null. The
        // trimmed values go to startIdCardFace as its appKey and appSecret arguments, in that
        // order.
        String atSecretKey = atSecret.trim();
        String atSecretToKey = atkey.trim();

        // Only BaseActivity contexts get the dialog. Other contexts still receive the listener
        // callbacks, just with no progress UI.
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
        }

        ArrayMap<String,String> bodyParams = new ArrayMap<>();
        bodyParams.put("realName",userName);
        // The ID number is sent encrypted by AESUtils.Encrypt. The upload step encrypts it the
        // same way again, so both requests carry the same form.
        bodyParams.put("idCard", AESUtils.Encrypt(idCard, "AES_KEY_PLACEHOLDER"));
        bodyParams.put("kuangshiType","1");
        // The request is a POST with headers. Because of observeOn(mainThread), both consumers run
        // on the UI thread, which the dialog calls need.
        new ICityHttpOperation.ICityRequestBuilder()
                .url(ServerUrl.GET_FACE_VERIFY_TOKEN).post()
                .params(bodyParams).isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // A missing "code" makes getString throw. A missing "data" object leaves data
                // null, so data.getString throws. RxJava 2 sends an exception thrown from this
                // consumer to the error consumer below, which reports the default tip.
                JSONObject obj = new JSONObject(s);
                JSONObject data = obj.optJSONObject("data");
                String code = obj.getString("code");

                if("0000".equals(code)){
                    final String[] bizToken = {data.getString("biz_token")};
                    Thread.currentThread().getName();

                    // If code is "0000" but biz_token is empty, getErrorTip gets "0000". That
                    // matches no case, so the listener gets 120 with the default busy tip.
                    if(!TextUtils.isEmpty(bizToken[0])){
                        startIdCardFace(context,userName,idCard,listener,bizToken[0],atSecretKey,atSecretToKey);
                    }else{
                        if(context instanceof BaseActivity){
                            ((BaseActivity)context).hideProgressDialog();
                        }
                        String errorTip = getErrorTip(obj, code);
                        if(listener != null){
                            listener.faceResult(120,errorTip);
                        }
                    }
                }else{
                    if(context instanceof BaseActivity){
                        ((BaseActivity)context).hideProgressDialog();
                    }
                    // Any other code, for example "3000", becomes 120 with its matching tip, or
                    // with the server message for the pass-through codes.
                    String errorTip = getErrorTip(obj, code);
                    if(listener != null){
                        listener.faceResult(120,errorTip);
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(context instanceof BaseActivity){
                    ((BaseActivity)context).hideProgressDialog();
                }
                if(listener != null){
                    listener.faceResult(120,"人气太旺了，请稍后再试！");
                }
            }
        });
    }

    /**
     * preDetect must finish with 1000 before startDetect is called, and only a 1000 from detection
     * starts the upload. Any other code stops the flow with 114.
     */
    private void startIdCardFace(Context context,String userName,String idCard,FaceResultListener idCardCallback,String bizToken,String appKey,String appSecret){
        MegLiveManager.getInstance().preDetect(context, bizToken, "", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onPreFinish(String token, int errorCode, String errorMessage) {
                if (errorCode == 1000) {
                    Thread thread = Thread.currentThread();
                    String name = thread.getName();
                    MegLiveManager.getInstance().startDetect(new DetectCallback() {
                        @Override
                        public void onDetectFinish(String token, int errorCode, String errorMessage, String data) {
                            // The dialog is shown again for the upload, and every branch of the
                            // upload response hides it.
                            if (errorCode == 1000) {

                                if(context instanceof BaseActivity){
                                    ((BaseActivity)context).showProgressDialog();
                                }

                                // The SDK's data string is turned into bytes with the platform
                                // default charset. It is then encoded with Base64.DEFAULT, which
                                // inserts line breaks, and sent as meglive_data.
                                String meglive_data = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);

                                ArrayMap<String,String> checkParams = new ArrayMap<>();
                                checkParams.put("realName",userName);
                                checkParams.put("idCard",AESUtils.Encrypt(idCard, "AES_KEY_PLACEHOLDER"));
                                // The server receives the token from onDetectFinish, not the
                                // original bizToken.
                                checkParams.put("biz_token",token);
                                checkParams.put("meglive_data",meglive_data);
                                checkParams.put("appKey",appKey);
                                checkParams.put("appSecret",appSecret);
                                new ICityHttpOperation.ICityRequestBuilder()
                                        .url(ServerUrl.FACE_CHECK_FOR_CASH).post()
                                        .params(checkParams).isHaveHeader(true)
                                        .execute()
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        JSONObject obj = new JSONObject(s);
                                        String code = obj.optString("code");
                                        // Only "0000" counts as success and gives 119 with an
                                        // empty message. getErrorTip maps every other code.
                                        if ("0000".equals(code)) {
                                            if(context instanceof BaseActivity){
                                                ((BaseActivity)context).hideProgressDialog();
                                            }
                                            if(idCardCallback != null) {
                                                idCardCallback.faceResult(119, "");
                                            }
                                        }else{
                                            String errorMsg = getErrorTip(obj, code);
                                            if(context instanceof BaseActivity){
                                                ((BaseActivity)context).hideProgressDialog();
                                            }
                                            if(idCardCallback != null) {
                                                idCardCallback.faceResult(120, errorMsg);
                                            }
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        if(context instanceof BaseActivity){
                                            ((BaseActivity)context).hideProgressDialog();
                                        }
                                        if(idCardCallback != null) {
                                            idCardCallback.faceResult(120, "人气太旺了，请稍后再试！");
                                        }
                                    }
                                });
                            } else {
                                // A detection failure reports 114 with the SDK's own errorMessage
                                // and also logs it under TAG.
                                if(context instanceof BaseActivity){
                                    ((BaseActivity)context).hideProgressDialog();
                                }
                                if(idCardCallback != null) {
                                    idCardCallback.faceResult(114, errorMessage);
                                }
                                LogProxy.e(TAG, errorMessage);
                            }

                        }
                    });

                } else {
                    // A preDetect code other than 1000 ends the flow here with 114, so startDetect
                    // is never reached.
                    if(context instanceof BaseActivity){
                        ((BaseActivity)context).hideProgressDialog();
                    }
                    if(idCardCallback != null) {
                        idCardCallback.faceResult(114, errorMessage);
                    }

                }
            }
        });
    }

    /**
     * This is the same table as FaceVerifyResponseHandler.getErrorTip, kept as a separate copy, so
     * an edit to one does not reach the other.
     */
    private String getErrorTip(JSONObject json, String errorCode) {
        String errorTip = "人气太旺了，请稍后再试！";// 对不上时默认提示

        switch (errorCode) {
            case "400":
                errorTip = "认证失败，请重试或联系客服";
                break;
            case "403":
                errorTip = "抱歉，发生一点儿问题，请重试或联系客服";
                break;
            case "404":
                errorTip = "抱歉，请重试";
                break;
            case "413":
                errorTip = "上传的图片太大了";
                break;
            case "429":
                errorTip = "抱歉，刚才有点儿忙没收到，请重试一下";
                break;
            case "500":
                errorTip = "好尴尬，发生一点儿问题，请重试或联系客服";
                break;
            case "2000":
                errorTip = "认证失败，请调节光线和角度后重试";
                break;
            case "3000":
                errorTip = "认证失败，请检查姓名和身份证号，并调整光线和角度后重试";
                break;
            case "4100":
                errorTip = "认证失败，请确保是本人操作";
                break;
            case "4200":
                errorTip = "认证失败，请检查APP的手机权限";
                break;
            case "6000":
                errorTip = "认证失败，好像网络有点儿问题";
                break;
            case "9000":
                errorTip = "认证失败，操作超时";
                break;
            // 以下错误码直接使用后端返回的提示信息
            case "1100":
            case "2411":
            case "2412":
            case "2413":
            case "2418":
                errorTip = json.optString("message");
                break;
        }
        return errorTip;
    }
}
