/*
 * Resumes a web page's native request once Android reports the outcome of a runtime permission
 * prompt. getInstance stores the activity, webview, raw request JSON, managers and container in
 * static fields and returns one shared instance. It must therefore be called with the current
 * request's values before the result arrives, and a later call overwrites them for every holder of
 * the instance. onWebViewRequestPermissionResult then routes by request code: on a pass it
 * re-invokes the matching Bridge2NativeManager action, often parsing the stored mData, and for
 * some codes it reports a denial to the page through the manager's current callback.
 */
package com.caldanor.icity.web;

import android.app.Activity;
import android.text.TextUtils;

import com.caldanor.icity.base.jsbridge.BaseWebPermissionResult;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.jsbridge.WebViewPermissionUtils;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.web.util.PDFShare;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPermissionResult implements BaseWebPermissionResult {
    /**
     * Raw JSON of the pending request; each branch that needs it parses it afresh, so a malformed
     * value only drops that action after printing the stack trace.
     */
    private static String mData;
    private static NewBridgeWebview mWebView;
    private static Bridge2NativeManager mBridge2NativeManager;
    private static IcityB2nManager mIcityB2N;
    private static IBridgeWebViewContainer mWebViewContainer;
    private static Activity mContext;

    public static WebPermissionResult getInstance(Activity context, NewBridgeWebview webView, String data, IcityB2nManager icityB2N, IBridgeWebViewContainer webViewContainer){
        mContext=context;
        mData=data;
        mWebView =webView;
        mIcityB2N =icityB2N;
        // The manager is taken from icityB2N here, so icityB2N must be non-null; every branch
        // later uses this cached manager.
        mBridge2NativeManager=icityB2N.getmB2nManager();
        mWebViewContainer=webViewContainer;
        return LAZY_INSTANCE.webPermissionResult;
    }

    /**
     * Holder class: the single instance is built when LAZY_INSTANCE is first touched, which is the
     * first getInstance call, and JVM class initialization makes that happen once.
     */
    private static class LAZY_INSTANCE{
        static WebPermissionResult webPermissionResult=new WebPermissionResult();
    }

    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Most branches gate on PermissionUtils.checkPermissionResultPass with the activity and a
        // permission label; on a pass the matching manager action runs, on a fail many branches do
        // nothing, and a code matching no branch is ignored.
        if (requestCode == 101) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "定位")) {
                mBridge2NativeManager.getLocationInfo(null);
            }
        }else if (requestCode == 1) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "相机")) {
                mBridge2NativeManager.goToCamera();
            }
        } else if (requestCode == 235) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "相机")) {
                mBridge2NativeManager.goToCameraAndCrop();
            }
        } else if (requestCode == 2) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "文件")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    mBridge2NativeManager.gotoPhotoSelector(mDataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 244) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "文件")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    mBridge2NativeManager.gotoPhotoSelectorAndCrop(mDataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 103) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "相机")) {
                // Codes 103 and 3 replay the whole stored bridge call with the manager's saved
                // data and callback instead of calling a single action.
                mBridge2NativeManager.bridgeToNative(mIcityB2N, mBridge2NativeManager.getData(), mBridge2NativeManager.getCallBackFunction());
            }
        } else if (requestCode == 3) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "打电话")) {
                mBridge2NativeManager.bridgeToNative(mIcityB2N, mBridge2NativeManager.getData(), mBridge2NativeManager.getCallBackFunction());
            } else {
                // On a denial the saved callback receives code "102" and a message, built by
                // getNullInfo at the manager's mLevel.
                mBridge2NativeManager.getCallBackFunction().onCallBack(mBridge2NativeManager.getNullInfo(mBridge2NativeManager.mLevel, "您没有授权拨打电话的权限，请在设置中打开", "102"));
            }
        } else if (requestCode == 4098) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "相机，存储")) {
                // Reopens the file chooser with the accept types the webview kept from the
                // original request; on a denial "102" is reported only if a callback is pending.
                mWebView.openFileChooserByAcceptType(mWebView.getmAcceptTypes());
            } else {
                CallBackFunction callBack = mBridge2NativeManager.getCallBackFunction();
                if (callBack != null) {
                    callBack.onCallBack(mBridge2NativeManager.getNullInfo(mBridge2NativeManager.mLevel, "您没有授权相机，存储权限，请在设置中打开", "102"));
                }
            }
        } else if (requestCode == 65605) {
            // 录音需要 录音权限 与 存储权限
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "录音，存储")) {
                mWebView.openFileChooserByAcceptType(mWebView.getmAcceptTypes());
            } else {
                CallBackFunction callBack = mBridge2NativeManager.getCallBackFunction();
                if (callBack != null) {
                    callBack.onCallBack(mBridge2NativeManager.getNullInfo(mBridge2NativeManager.mLevel, "您没有授权录音，存储权限，请在设置中打开", "102"));
                }
            }
        } else if (requestCode == 365) {
            // Codes 365, 255 and 3332 ignore grantResults and ask WebViewPermissionUtils again
            // through the container with the code and permission names, continuing only when it
            // returns true.
            if (WebViewPermissionUtils.getPermission(mWebViewContainer, 365, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    // mData must hold a "data" key whose value is itself a JSON string; getString
                    // throws when the key is missing, which the catch below absorbs. Missing doc
                    // fields become empty strings through optString, so
                    // {"data":"{\"docUrl\":\"u\"}"} downloads u with empty name and type.
                    String dataStr = mDataObject.getString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        JSONObject dataObj = new JSONObject(dataStr);
                        String docName = dataObj.optString("docName");
                        String docType = dataObj.optString("docType");
                        String docUrl = dataObj.optString("docUrl");
                        PDFShare.get().download(docUrl, mContext, docType, docName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 255) {
            if (WebViewPermissionUtils.getPermission(mWebViewContainer, 255, "android.permission.CAMERA")) {
                mBridge2NativeManager.startScanID();
            }
        } else if (requestCode == 3332) {
            if (WebViewPermissionUtils.getPermission(mWebViewContainer, 3332, "android.permission.CAMERA")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    // Here the "data" string is passed to faceCheck unparsed, and only when it is
                    // non-empty.
                    String faceCheck = mDataObject.getString("data");
                    if (!TextUtils.isEmpty(faceCheck)) {
                        mBridge2NativeManager.faceCheck(mBridge2NativeManager.getCallBackFunction(), faceCheck);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1145) {
            // This branch uses the overload that takes only grantResults, without the activity or
            // a label.
            if (PermissionUtils.checkPermissionResultPass(grantResults)) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    mBridge2NativeManager.goToNavigator(mDataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CallBackFunction callBack = mBridge2NativeManager.getCallBackFunction();
                if (callBack != null) {
                    try {
                        // The denial reply is built by hand as
                        // {"type":"navigator","reqid":"","data":{"code":"102","Msg":...}}; any
                        // exception while building or sending it is swallowed.
                        JSONObject result = new JSONObject();
                        result.put("type", "navigator");
                        result.put("reqid", "");
                        JSONObject data = new JSONObject();
                        data.put("code", "102");
                        data.put("Msg", "用户未开启定位的权限");
                        result.put("data", data);
                        callBack.onCallBack(result.toString());
                    } catch (Exception e) {
                    }
                }
            }
        } else if (requestCode == 112) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "文件")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    // gotoSavePhoto, like openODFF below, receives the whole parsed mData object
                    // rather than its "data" field.
                    mBridge2NativeManager.gotoSavePhoto(mDataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1617) {
            if (PermissionUtils.checkPermissionResultPass(mContext, grantResults, "文件")) {
                try {
                    JSONObject mDataObject = new JSONObject(mData);
                    mBridge2NativeManager.openODFF(mDataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
