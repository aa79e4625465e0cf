/*
 * Handles a web-bridge request for name plus ID-card identity verification and answers the page
 * through its callback. findMessage ignores the type and web view and passes the raw JSON to
 * dealFace. dealFace reads the fields, requires an app key and secret, and starts IdCardAuthHelper
 * on the current top activity. The listener then shows toasts and replies with JSON whose
 * data.faceVerification is "1" only for result code 119. Both bridge methods return null.
 */
package com.caldanor.icity;

import android.content.Context;
import android.text.TextUtils;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.jsbridge.BaseB2NManager;
import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.face.FaceResultListener;
import com.caldanor.icity.face.IdCardAuthHelper;
import com.caldanor.icity.face.R;
import com.caldanor.icity.ib.IcityToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * B2N-认证相关类
 */
public class FaceB2nManager extends BaseB2NManager {

    public FaceB2nManager() {
        super(null);
    }

    @Override
    public BaseB2NManager findMessage(int type, String response, CallBackFunction function, BridgeWebView webView) {
        dealFace(response, function);
        return null;
    }

    @Override
    public BaseB2NManager noDeal(int type, CallBackFunction function) {
        return null;
    }

    /**
     * 身份证+姓名认证
     */
    private void dealFace(String response, final CallBackFunction function) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            String idCard = jsonObj.optString("idCard");
            String name = jsonObj.optString("name");
            String appKey = jsonObj.optString("appKey");
            String securityKey = jsonObj.optString("appSecret");
            // The top activity is read once and captured by the listener, so the helper and every
            // later toast use this same context.
            final Context mActivity = BaseApplication.getTopActivity();
            // A missing key or secret ends here with a toast, and the page's callback is never
            // invoked.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(securityKey)) {
                IcityToast.getInstance().showToast(mActivity,"应用公钥或者私钥缺失");
                return;
            }

            IdCardAuthHelper.getInstance().startNameByIdCard(mActivity, name, idCard, appKey, securityKey, new FaceResultListener() {
                @Override
                public void faceResult( final int errorCode, final String errorMsg) {
                    // 119 is the only code reported as success. 123 toasts its message and returns
                    // before the reply is built, so the page gets no callback in that case.
                    if (errorCode == 119) {
                        UIToolKit.getInstance().showToastShort(mActivity, ResourcesUtil.getString(mActivity, R.string.face_verify_success));
                    }
                    if (errorCode == 123) {
                        UIToolKit.getInstance().showToastShort(mActivity, errorMsg);
                        return;
                    }
                    // Every other outcome toasts errorMsg unless it is "USER_CANCEL". A cancel
                    // still reaches the callback, with faceVerification "0".
                    if (!errorMsg.equals("USER_CANCEL")) {
                        UIToolKit.getInstance().showToastShort(mActivity, errorMsg);
                    }
                    try {
                        // Reply shape: {"type":"common","reqid":"","data":{"faceVerification":"1"
                        // or "0"}}. It is sent only when a callback was supplied.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("type", "common");
                        jsonObj.put("reqid", "");

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("faceVerification", errorCode == 119 ? "1" : "0");
                        jsonObj.put("data", jsonObject1);
                        if (function != null) {
                            function.onCallBack(jsonObj.toString());
                        }
                    } catch (JSONException ex) {
                        LogProxy.w("BaseB2NManager", "JSON ERROR: ");
                    }
                }
            });

        } catch (Exception e) {

        }
    }
}
