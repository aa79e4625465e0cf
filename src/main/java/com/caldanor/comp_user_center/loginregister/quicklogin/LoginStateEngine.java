/*
 * Coordinates carrier one-tap login and phone binding. Callers get the singleton and call
 * doQuickLogin or doQuickBind. QuickLoginMachine runs the carrier SDK and reports back through
 * onQuickLoginTokenGet or onErrorOccur. The token goes to LoginPresenterImpl, whose answers come
 * back through onQuickLoginResult, onQuickBindResult and onCheckUserBinded. Failures send the user
 * to the ordinary login or bind screen. The engine holds the application context for good but the
 * caller's context only weakly, and reset drops both the machine state and the singleton so the
 * next getInstance starts fresh.
 */
package com.caldanor.comp_user_center.loginregister.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.PreWeChatBindActivity;
import com.caldanor.comp_user_center.loginregister.activity.WeChatBindActivity;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.presenter.LoginPresenterImpl;
import com.caldanor.icity.base.app.ActivityLifecycleListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.util.LoginUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStateEngine implements LoginContract.LoginView, LoginContract.WeChatCheckView {
    public final static int TIME_OUT = 3;
    private static final String TAG = "LoginStateEngine";

    /**
     * Carrier modes accepted from the machine; the mode must equal one of these strings exactly,
     * otherwise a received token is treated as an error.
     */
    private static List<String> SUPPORT_CARRIERS = new ArrayList<>(Arrays.asList("mobile", "unicom", "telecom"));

    private static LoginStateEngine instance;

    private Context appContext;

    /**
     * Held weakly so an Activity passed to getInstance is not kept alive by the singleton; it is
     * replaced on every getInstance call and read only when starting fallback or bind screens.
     */
    private WeakReference<Context> mContext;

    private QuickLoginMachine quickLoginMachine;

    private LoginPresenterImpl presenter;

    /**
     * Set by doQuickBind and read by the bind branches of onQuickLoginTokenGet and onErrorOccur;
     * onErrorOccur iterates it, so a bind must start through doQuickBind.
     */
    private Map<String, String> weChatMap;

    /**
     * Every call stores the caller's context, including calls that find the instance already
     * built, so the most recent caller's context is the one used for navigation.
     */
    public static LoginStateEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginStateEngine.class) {
                if (instance == null) {
                    instance = new LoginStateEngine(context);
                } else {
                    instance.mContext = new WeakReference<>(context);
                }
            }
        } else {
            instance.mContext = new WeakReference<>(context);
        }
        return instance;
    }


    /**
     * After this the next getInstance builds a new engine, which gets a new presenter and machine;
     * error paths, bind success and onCheckUserBinded all end here, while login success does not.
     */
    private void reset() {
        quickLoginMachine.reset();
        instance = null;
    }

    private LoginStateEngine(Context context) {
        this.mContext = new WeakReference<>(context);
        // Presenter, machine and toasts use the application context so they do not depend on the
        // caller's lifetime.
        appContext = context.getApplicationContext();
        presenter = new LoginPresenterImpl(appContext, this);
        this.quickLoginMachine = QuickLoginMachine.getInstance(appContext, this);
    }


    public boolean isQuickLoginEnable() {
        return quickLoginMachine.isQuickLoginEnable();
    }


    /**
     * Already logged in: nothing happens. Carrier login unavailable: only a toast is shown and no
     * fallback screen is opened.
     */
    public void doQuickLogin() {
        if (LoginUtil.getInstance().isLogin()) {
            //do nothing if user has login
        } else {
            if (isQuickLoginEnable()) {
                quickLoginMachine.doQuickLogin();
            } else {
               UIToolKit.getInstance().showToastShort(appContext, "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u4e0d\u652f\u6301\u4e00\u952e\u767b\u5f55,\u8bf7\u5207\u6362\u767b\u5f55\u65b9\u5f0f");
            }
        }
    }


    /**
     * The map is stored before the machine starts, because the token callback arrives later and
     * needs it for presenter.doQuickBind.
     */
    public void doQuickBind(Map<String, String> openInfoMap) {
        weChatMap = openInfoMap;
        quickLoginMachine.doQuickBind();
    }

    public Map<String, String> getWeChatMap() {
        return weChatMap;
    }

    /**
     * called when the quick login token has been obtained
     *
     * @param token carrier token
     */
    public void onQuickLoginTokenGet(String token) {
        // Example: mode "unicom" with operation "bind" calls presenter.doQuickBind with the stored
        // map. An unlisted mode goes to onErrorOccur. An operation type other than login or bind
        // drops the token and does not reset.
        if (SUPPORT_CARRIERS.contains(quickLoginMachine.getMode())) {
            String operationType = quickLoginMachine.getOperationType();
            if (TextUtils.equals(operationType, "login")) {
                presenter.doQuickLogin(token, quickLoginMachine.getMode());
            } else if (TextUtils.equals(operationType, "bind")) {
                presenter.doQuickBind(token, weChatMap, quickLoginMachine.getMode());
            }
        } else {
			onErrorOccur();
        }
    }

    /**
     * Copies only non-null String values; a null value is skipped rather than written. If any put
     * throws JSONException, null is returned instead of a partial object.
     */
    public JSONObject toJsonObject(ArrayMap<String, String> arrayMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                Object value = entry.getValue();
                if (value != null && value instanceof String) {
                    jsonObject.put(entry.getKey(), (String) value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }



    /**
     * Picks the fallback screen from the machine's operation type, then closes the carrier auth
     * page. NEW_TASK is set because the weakly held context need not be an Activity. reset runs on
     * every path, even when the context has been collected.
     */
    public void onErrorOccur() {
        String type = quickLoginMachine.getOperationType();
        Context context = mContext.get();
        if (context != null) {
            if (type.equals("login")) {
                Intent intent = new Intent(context, LoginRegisterActivity.class);
                // Tells LoginRegisterActivity not to start quick login again, so the fallback does
                // not loop back here.
                intent.putExtra("quick_login", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                quickLoginMachine.goBackAfterLoginResult();
            } else if (type.equals("bind")) {
                Intent intent = new Intent(context, WeChatBindActivity.class);
                // Each entry of the bind map becomes a String extra under its own key, so the bind
                // screen receives the same data the quick bind used.
                for (Map.Entry<String, String> entry : weChatMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                quickLoginMachine.goBackAfterLoginResult();
            }
        } else {
            LogProxy.i("LoginStateEngine", "context is null,if activity has destroyed?");
        }
        reset();
    }

    @Override
    public void onQuickLoginResult(boolean success, String code) {
        // On success two analytics events are recorded and the auth page is closed, and the engine
        // is not reset here.
        if (success) {
            CountlyUtil.getInstance().buriedPointWithPlatForm("oneclick_login_num");
            CountlyUtil.getInstance().markPointWithInfo("successLogIn");
            quickLoginMachine.goBackAfterLoginResult();
        } else {
            // Each listed code shows its own toast, and any other code gets the same toast as
            // "0013". Every failure ends in onErrorOccur, which resets. The first two codes are
            // compared ignoring case, "2008" exactly.
            if (code.equalsIgnoreCase("0013")) {
                UIToolKit.getInstance().showToastShort(appContext, "\u4e00\u952e\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u65b9\u5f0f");
                onErrorOccur();
            } else if (code.equalsIgnoreCase("2202")) {
                UIToolKit.getInstance().showToastShort(appContext, "\u624b\u673a\u53f7\u672a\u6ce8\u518c");
                onErrorOccur();
            } else if(code.equals("2008")){
                UIToolKit.getInstance().showToastShort(appContext, "\u7528\u6237\u6ce8\u9500\u4e2d");
                onErrorOccur();
            }else {
                UIToolKit.getInstance().showToastShort(appContext, "\u4e00\u952e\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u65b9\u5f0f");
                onErrorOccur();
            }
        }
    }

    @Override
    public void onQuickBindResult(boolean success) {
        if (success) {
            UIToolKit.getInstance().showToastShort(appContext, "\u7ed1\u5b9a\u6210\u529f");
			quickLoginMachine.goBackAfterLoginResult();
			reset();
        } else {
            UIToolKit.getInstance().showToastShort(appContext, "\u4e00\u952e\u7ed1\u5b9a\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u65b9\u5f0f");
            onErrorOccur();
        }
    }

    /**
     * Null-guarded so a caller may invoke it without checking whether the machine exists.
     */
    public void goBackAfterLoginResult() {
        if (quickLoginMachine != null) {
            quickLoginMachine.goBackAfterLoginResult();
        }
    }

    /**
     * Finger, face and check-bind callbacks are required by the view interfaces and do nothing
     * here.
     */
    @Override
    public void onFingerLogin(boolean success, String code) {

    }

    @Override
    public void onFaceLogin(boolean success, String code) {

    }

    @Override
    public void onFaceToken(boolean success, String code) {

    }

    @Override
    public void onCheckBind(boolean isBinded, boolean is1Binded, String token) {
    }

    /**
     * When not bound, PreWeChatBindActivity is opened only if the share SDK reports the
     * SHARE_MEDIA.WEIXIN app installed, checked against the top Activity from
     * ActivityLifecycleListener. The engine resets whether or not anything was opened.
     */
    @Override
    public void onCheckUserBinded(boolean is1Binded) {
        if (!is1Binded) {
            Context context = mContext.get();
            if (context != null) {
                Activity top = ActivityLifecycleListener.getInstance().getTopActivity();
                if (UMShareAPI.get(context).isInstall(top, SHARE_MEDIA.WEIXIN)) {
                    Intent intent = new Intent(context, PreWeChatBindActivity.class);
                    context.startActivity(intent);
                }
            } else {
                LogProxy.i("LoginStateEngine", "context is null,if activity has destroyed?");
            }
        }
        reset();
    }
}
