package com.caldanor.icity.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.Gravity;
import android.webkit.ValueCallback;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.web.view.CompressPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务 WebView 打开的页面（选文件、拍照、选图、扫码、地址、定位授权、验证）返回后，把结果交回 H5
 */
public class WebViewResultDelegate {
    private static final String TAG = "WebViewResultDelegate";
    /** 选图页返回的图片路径 */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final int PHOTO_PICK = 233;
    static final int PHOTO_PICK_CROP = 234;
    static final int LOGIN_VERIFY = 107;
    static final int FACE_VERIFY = 307;
    static final int PWD_CHECK = 133;
    static final int LOGIN_WITH_CALLBACK = 106;

    private final IBridgeWebViewContainer container;
    private final NewBridgeWebview webView;
    private final boolean isOuter;

    public WebViewResultDelegate(IBridgeWebViewContainer container, NewBridgeWebview webView, boolean isOuter) {
        this.container = container;
        this.webView = webView;
        this.isOuter = isOuter;
    }

    public boolean isOuter() {
        return isOuter;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        LogProxy.d(TAG, "handleResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            case NewBridgeWebview.FILE_CHOOSER_RESULT_CODE:
            case NewBridgeWebview.ALL_FILE_CHOOSER_RESULT_CODE:
                onFileChosen(resultCode, data);
                break;
            case NewBridgeWebview.VIDEO_REQUEST:
            case NewBridgeWebview.ALBUM_VIDEO_REQUEST:
                onVideoChosen(resultCode, data);
                break;
            case NewBridgeWebview.WEB_LOCATION:
                try {
                    JSONObject json = new JSONObject();
                    json.put("resultCode", resultCode == Activity.RESULT_OK);
                    webView.dispatch2NativeMsg("webLocation", json);
                } catch (JSONException e) {
                    LogProxy.w(TAG, e.getMessage());
                }
                break;
            case Bridge2NativeManager.CAMERA_REQUEST_CODE:
            case Bridge2NativeManager.H5_CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String name = BaseApplication.getmSpHelper().readStringPreference("camera");
                    List<String> images = new ArrayList<>();
                    images.add(FileUtils.getCameraImg(name).getAbsolutePath());
                    if (requestCode == Bridge2NativeManager.CAMERA_REQUEST_CODE) {
                        webView.sendImageToWeb(images);
                    } else {
                        webView.sendCropImageToWeb(images);
                    }
                }
                break;
            case PHOTO_PICK:
            case PHOTO_PICK_CROP:
            case Bridge2NativeManager.SELECT_IMAGE_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra(KEY_SELECTED_PHOTOS);
                    if (photos != null && !photos.isEmpty()) {
                        if (requestCode == PHOTO_PICK_CROP) {
                            webView.sendCropImageToWeb(photos);
                        } else {
                            webView.sendImageToWeb(photos);
                        }
                    }
                }
                break;
            case Bridge2NativeManager.QRCODE_SCAN:
                if (data != null) {
                    callback("scan", "scanResult", data.getStringExtra("scanResult"));
                }
                break;
            case Bridge2NativeManager.GET_USER_ADDRESS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback("openUserAddress", "address", data.getStringExtra("address"));
                }
                break;
            case Bridge2NativeManager.PAYREQUESTCODE:
                callback("WebType_iCityPay", "pay_result", data != null ? data.getStringExtra("pay_result") : "");
                break;
            case Bridge2NativeManager.H5_LOCATION_REQUEST_CODE:
                // 定位授权后再取一次位置，结果回给等着的 H5
                if (resultCode == Activity.RESULT_OK) {
                    webView.getBridge2NativeManager().getLocationInfo(webView.getBridge2NativeManager().getCallBackFunction());
                }
                break;
            case LOGIN_WITH_CALLBACK:
                callback("login", "isLogin", LoginUtil.getInstance().isLogin() ? "1" : "0");
                break;
            case LOGIN_VERIFY:
            case FACE_VERIFY:
            case PWD_CHECK:
                callback("verify", "result", resultCode == Activity.RESULT_OK || resultCode > Activity.RESULT_FIRST_USER ? "1" : "0");
                break;
            default:
                break;
        }
    }

    private void callback(String type, String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put(key, value == null ? "" : value);
            webView.getBridge2NativeManager().executeCallBack(json.toString());
        } catch (JSONException e) {
            LogProxy.w(TAG, e.getMessage());
        }
    }

    private void onFileChosen(int resultCode, Intent data) {
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                result = data.getData();
            } else if (webView.getContentUri() != null) {
                result = webView.getContentUri();
            } else {
                result = webView.getImageUri();
            }
        }
        deliver(result);
    }

    private void onVideoChosen(int resultCode, Intent data) {
        ValueCallback<Uri[]> callback = webView.getUploadMessageAboveL();
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (uri == null || callback == null) {
            deliver(uri);
            return;
        }
        Activity activity = webView.getActivityContext();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View parent = content.getChildAt(0) != null ? content.getChildAt(0) : content;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.web_compress_popup, null, false);
        CompressPopup popup = new CompressPopup(popupView, parent.getWidth() / 5 * 4, WindowManager.LayoutParams.WRAP_CONTENT,
                webView, activity, uri, callback);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void deliver(Uri uri) {
        ValueCallback<Uri[]> above = webView.getUploadMessageAboveL();
        ValueCallback<Uri> single = webView.getUploadMessage();
        if (above != null) {
            above.onReceiveValue(uri == null ? new Uri[0] : new Uri[]{uri});
        } else if (single != null) {
            single.onReceiveValue(uri);
        }
    }
}
