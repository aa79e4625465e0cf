/*
 * Shows a prompt that offers to link a WeChat account to the signed-in user. Tapping bind asks
 * UMShareAPI for the WeChat profile, but only when WeChat is installed. authListener shows a
 * progress dialog when authorization starts, and on completion passes the returned profile map to
 * bindWeChat. bindWeChat posts the profile to the server and closes the screen when the server
 * returns a success code. Close and skip both just finish, and skip also records an analytics
 * point.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONObject;

/**
 * 微信绑定弹框
 */
public class PreWeChatBindActivity extends BaseActivity {
    private Disposable bindDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_pre_wechat_bind);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress dialog still showing when the activity returns to the foreground,
        // such as after leaving the app for authorization.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        if (bindDisposable != null) {
            bindDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机是否安装微信
                UMShareAPI umShareAPI = UMShareAPI.get(PreWeChatBindActivity.this);
                // When isInstall returns false, getPlatformInfo is never called, so the tap has no
                // visible effect.
                boolean isInstallWx = umShareAPI.isInstall(PreWeChatBindActivity.this,
                        SHARE_MEDIA.WEIXIN);
                if (isInstallWx) {
                    umShareAPI.getPlatformInfo(PreWeChatBindActivity.this,
                            SHARE_MEDIA.WEIXIN,
                            authListener);
                }
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish() only schedules the close, so the analytics call after it still runs.
                CountlyUtil.getInstance().buriedPointWithPlatForm("quanguo_wxbind_ignore_num");
            }
        });
    }

    /**
     * onStart shows the progress dialog. onError and onCancel hide it and show a toast. onComplete
     * leaves it up for bindWeChat to hide once the server answers.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showProgressDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (map == null) {
                return;
            }

            // Sets a config that requires authorization on profile fetches, on the instance
            // returned by UMShareAPI.get, before the bind request is sent.
            UMShareConfig umShareConfig = new UMShareConfig();
            umShareConfig.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(PreWeChatBindActivity.this).setShareConfig(umShareConfig);

            bindWeChat(map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            hideProgressDialog();
            Toast.makeText(PreWeChatBindActivity.this, "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            hideProgressDialog();
            Toast.makeText(PreWeChatBindActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 微信绑定
     */
    private void bindWeChat(Map<String, String> data) {
        // Renames the auth-result keys to the server's field names: openid to openId, name to
        // nickName, iconurl to vxHeadImgUrl, and unionid to unionId. A key absent from the map is
        // sent as a null value.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("openId", data.get("openid"));
        params.put("nickName", data.get("name"));
        params.put("vxHeadImgUrl", data.get("iconurl"));
        params.put("unionId", data.get("unionid"));
        // The request carries headers (isHaveHeader(true)), and results are observed on the main
        // thread so that the dialog and toasts are touched on the UI thread.
        bindDisposable = new ICityHttpOperation.ICityRequestBuilder().url("https://gateway.example:8443/usercenter/wechat/bindForLoginStatus")
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    hideProgressDialog();
                    // A body that is not JSON makes this constructor throw. RxJava's lambda
                    // subscriber then passes the exception to the error consumer below, which
                    // shows the retry toast.
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code "0000" closes the screen. Codes "0003" and "0009" show the
                    // server's message, or 用户未登录 when that message is empty. Any other code shows
                    // the generic retry toast.
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        UIToolKit.getInstance().showToastShort(this, "绑定成功");
                        finish();
                    } else if (TextUtils.equals("0003", jsonObject.optString("code")) ||
                            TextUtils.equals("0009", jsonObject.optString("code"))) {
                        String message = jsonObject.optString("message");
                        UIToolKit.getInstance().showToastShort(this,
                                TextUtils.isEmpty(message) ? "用户未登录" : message);
                    } else {
                        UIToolKit.getInstance().showToastShort(this, "人气太旺了，请重试");
                    }
                }, throwable -> {
                    hideProgressDialog();
                    UIToolKit.getInstance().showToastShort(this, "人气太旺了，请重试");
                });
    }

    @Override
    public String getTitleName() {
        // Supplies no title name to BaseActivity.
        return null;
    }
}
