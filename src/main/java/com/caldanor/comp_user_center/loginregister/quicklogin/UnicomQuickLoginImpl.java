/*
 * Runs one-tap login or bind through UiOauthManager as a singleton reached from QuickLoginMachine.
 * loginAuth or quickBind first builds the shared uiConfig for the chosen type. doUnicomAuth then
 * calls login and, only on code 0, opens the authorization screen, turning its outcome into
 * onGetToken with the accessCode, onError, or onCancel on the LoginImplCallBack. The UiHandler
 * from a successful screen is kept in handler so goBackAfterLoginResult can close the screen once
 * the result is known. The type field set during configuration also steers the other-login
 * button's listener when it is clicked.
 */
package com.caldanor.comp_user_center.loginregister.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.login.manager.TextViewManager;
import com.sdk.mobile.manager.login.manager.UiConfig;
import com.sdk.mobile.manager.login.manager.ViewManager;
import com.sdk.mobile.manager.login.views.LoginButton;
import com.sdk.mobile.manager.login.views.Logo;
import com.sdk.mobile.manager.login.views.NavigationBar;
import com.sdk.mobile.manager.login.views.OtherLogin;
import com.sdk.mobile.manager.login.views.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomQuickLoginImpl implements QuickLoginInterface {
    public static final String TAG = "UnicomQuickLogin_ERROR";

    private QuickLoginMachine.LoginImplCallBack loginImplCallBack;

    private Context appContext;

    private UiHandler handler;

    private UiConfig uiConfig;

    private String type;

    /**
     * Only the first call's context and callback are used; later calls get the same object until
     * reset clears instance.
     */
    public static UnicomQuickLoginImpl getInstance(Context context, QuickLoginMachine.LoginImplCallBack callBack) {
        if (instance == null) {
            synchronized (MobileQuickLoginImpl.class) {
                if (instance == null) {
                    instance = new UnicomQuickLoginImpl(context, callBack);
                }
            }
        }
        return instance;
    }

    private static volatile UnicomQuickLoginImpl instance;

    /**
     * Keeps the application context so the singleton does not hold on to an Activity passed in.
     * SDKManager is initialised with a key pair read from string resources, once per instance.
     */
    private UnicomQuickLoginImpl(Context context, QuickLoginMachine.LoginImplCallBack callBack) {
        appContext = context.getApplicationContext();
        loginImplCallBack = callBack;
        uiConfig = new UiConfig();
        SDKManager.init(appContext, context.getString(R.string.bicity_unicom_quicklogin_secretkey), context.getString(R.string.bicity_unicom_quicklogin_rsa_publickey));
    }

    @Override
    public void loginAuth() {
        setUiConfig("login");
        doUnicomAuth();

    }

    @Override
    public void quickBind() {
        setUiConfig("bind");
        doUnicomAuth();
    }

    /**
     * Rebuilds every view setting on each call and writes them into the one uiConfig, so the next
     * screen opened matches the last type passed. type is saved in the field because the listener
     * below reads it when clicked, not when built.
     */
    private void setUiConfig(String type) {
        this.type = type;
        Logo logo = new Logo();//setting logo image
        logo.setShow(true);
        logo.setSrc(R.drawable.wechat_bind_icity_icon);
        logo.setOffsetY(160);

        LoginButton loginButton = new LoginButton(780, 120, 126);
        loginButton.setProtocolCheckRes(R.drawable.user_center_background_line);
        loginButton.setProtocolUnCheckRes(R.drawable.user_center_background_item_btn_no_press);

        OtherLogin otherLogin = new OtherLogin();
        otherLogin.setShow(true);
        otherLogin.setOffsetX(0);

        NavigationBar navigationBar = new NavigationBar();
        navigationBar.setShowLine(false);

        Protocol protocol = new Protocol();
        protocol.setTextSize(12);
        protocol.setCustomProtocol1_id("tv_protocol_1");
        protocol.setCustomProtocol2_id("tv_protocol_2");
        protocol.setTextColor(appContext.getResources().getColor(R.color.color_FE952C));
        protocol.setCustomProtocol1_text("安e达用户协议");
        protocol.setCustomProtocol1_Link("https://www.agreement.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html");
        protocol.setCustomProtocol2_text("安e达隐私协议");
        protocol.setCustomProtocol2_Link("https://www.agreement.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html#/privacy");
        protocol.setText("《安e达用户协议》和《安e达隐私协议》");
        // Any type other than login or bind keeps the SDK's default button and other-login texts.
        if (type.equals("login")) {
            loginButton.setText("本机号码一键登录");
            otherLogin.setText("其他方式登录");
        } else if (type.equals("bind")) {
            loginButton.setText("一键绑定本机号码");
            otherLogin.setText("使用其他手机号码");
        }


        uiConfig.setLogo(logo);
        uiConfig.setLoginButton(loginButton);
        uiConfig.setShowLoading(true);
        uiConfig.setProtocol(protocol);
        uiConfig.setShowProtocolBox(true);
        uiConfig.setNavigationBar(navigationBar);

        uiConfig.setOtherLogin(otherLogin);


        // Blanks the oauth_title text and styles the other_login view by its SDK view key, using
        // the same colour as the protocol text.
        TextViewManager textViewManager = new TextViewManager();
        Map<String, String> map = new HashMap<>();
        map.put("oauth_title", "");
        textViewManager.setViewsText(map);
        Map<String, Integer> viewsTextColorMap = new HashMap<>();
        viewsTextColorMap.put("other_login", appContext.getResources().getColor(R.color.color_FE952C));
        textViewManager.setViewsTextColor(viewsTextColorMap);
        Map<String, Integer> viewsTextSizeMap = new HashMap<>();
        viewsTextSizeMap.put("other_login", 15);
        textViewManager.setViewsTextSize(viewsTextSizeMap);

        List<ViewManager> viewManagerList = new ArrayList<>();
        viewManagerList.add(textViewManager);
        uiConfig.setViewManagers(viewManagerList);

        // Replaces the single listener on the shared UiOauthManager on every call. A click in
        // login mode opens LoginRegisterActivity, while in bind mode it asks the machine for the
        // normal bind screen. Either way onCancel lets the machine accept a new request, and the
        // SDK screen is dismissed and finished.
        UiOauthManager.getInstance(appContext).setOtherLoginListener(new OnCustomViewListener() {
            @Override
            public void onClick(View view, UiHandler uiHandler) {
                Context context = view.getContext();
                if (UnicomQuickLoginImpl.this.type.equalsIgnoreCase("login")) {
                    context.startActivity(new Intent(context, LoginRegisterActivity.class));
                    CountlyUtil.getInstance().buriedPointWithPlatForm("quanguo_10000_commonlogin_num");
                } else if (UnicomQuickLoginImpl.this.type.equalsIgnoreCase("bind")) {
                    loginImplCallBack.doNormalBind();
                }
                loginImplCallBack.onCancel();
                uiHandler.disMiss();
                uiHandler.finish();
            }
        });
    }

    /**
     * Two stages: login must report code 0 before openActivity shows the screen with the current
     * uiConfig. Any other code, or onFailed at this stage, ends in onError with no screen shown.
     */
    private void doUnicomAuth() {
        UiOauthManager.getInstance(appContext).login(3, new CallBack() {
            @Override
            public void onSuccess(int code, String msg, int status, Object response, String seq) {
                if (code == 0) {
                    UiOauthManager.getInstance(appContext).openActivity(uiConfig, 3, new UiOauthListener() {
                        @Override
                        public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                            // Code 0 keeps the handler open for goBackAfterLoginResult and reads
                            // the token from the accessCode field of the result object's JSON
                            // text. A missing field gives an empty token, while text that is not
                            // JSON ends in onError.
                            if (oauthResultMode.getCode() == 0) {
                                handler = uiHandler;
                                Object object = oauthResultMode.getObject();

                                try {
                                    String token = new JSONObject(object.toString()).optString("accessCode");
                                    loginImplCallBack.onGetToken(token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loginImplCallBack.onError();
                                }
                            } else {
                                // Status 100018 goes to onCancel without dismissing the screen
                                // here. Every other status is logged as an error, and the screen
                                // is dismissed.
                                if (oauthResultMode.getStatus() != 100018) {
                                    handleResult(oauthResultMode.getStatus());
                                    uiHandler.disMiss();
                                } else {
                                    loginImplCallBack.onCancel();
                                }

                            }
                        }

                        @Override
                        public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                            // Dismisses first and then reports; handleResult calls onError, so the
                            // machine returns to start.
                            uiHandler.disMiss();
                            LogProxy.i(TAG, "onFailed: " + oauthResultMode.getMsg());
                            handleResult(oauthResultMode.getStatus());
                        }
                    });
                } else {
                    LogProxy.i(TAG, msg + " ; " + seq);
                    loginImplCallBack.onError();
                }
            }

            @Override
            public void onFailed(int code, int status, String msg, String seq) {
                LogProxy.i(TAG, msg);
                loginImplCallBack.onError();
            }
        });
    }

    @Override
    public void goBackAfterLoginResult() {
        // Null after the first call, so repeat calls do nothing. It is also null if the screen
        // never reached a code 0 result.
        if (handler != null) {
            handler.disMiss();
            handler.finish();
            handler = null;
        }
    }

    /**
     * Drops the singleton, so the next getInstance builds a new object, runs SDKManager.init again
     * and takes the new callback.
     */
    @Override
    public void reset() {
        instance = null;
    }

    /**
     * Calls onError before the lookup, so the machine resets whatever the status is. The switch
     * only picks the message to log, and unlisted statuses log the default text.
     */
    private void handleResult(int status) {
        String errorResult = "未知错误";
        loginImplCallBack.onError();
        switch (status) {
            case 100001:
                errorResult = "网络访问出错";
                break;
            case 100008:
                errorResult = "超时";
                break;
            case 100012:
                errorResult = "无公钥";
                break;
            case 100016:
                errorResult = "公钥出错";
                break;
            case 100019:
                errorResult = "SDK解密失败";
                break;
            case 100020:
                errorResult = "操作频繁";
                break;
            case 100007:
                errorResult = "apikey为空";
                break;
            case 100006:
                errorResult = "包名不匹配";
                break;
            case 100005:
                errorResult = "数据不匹配";
                break;
            case 100003:
                errorResult = "数据格式错误";
                break;
            case 100004:
                errorResult = "无结果";
                break;
            case 100002:
                errorResult = "参数错误";
                break;
            case 100000:
                errorResult = "通用错误";
                break;
        }
        LogProxy.i(TAG, "error : " + errorResult);
    }
}
