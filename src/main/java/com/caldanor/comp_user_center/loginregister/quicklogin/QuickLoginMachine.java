/*
 * Chooses and drives a one-tap phone-number login or bind as a process-wide singleton.
 * isQuickLoginEnable must run first: it reads the operator and network type from GenAuthnHelper
 * and stores mode and isQuickLoginAble, which getQuickLoginInterface then uses to pick
 * MobileQuickLoginImpl or UnicomQuickLoginImpl. doQuickLogin and doQuickBind set curState to
 * running and hand off to that implementation, which reports back through the shared
 * TokenCallbackImpl. Every callback except doNormalBind sets curState back to start, so a second
 * request is ignored until one of them fires. Tokens and errors go on to the LoginStateEngine.
 */
package com.caldanor.comp_user_center.loginregister.quicklogin;

import android.content.Context;
import android.content.Intent;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.caldanor.comp_user_center.loginregister.activity.WeChatBindActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public class QuickLoginMachine {

    private static final String TAG = "QuickLoginMachine";

    private Context appContext;

    private GenAuthnHelper mobileAuthHelper;

    private boolean isQuickLoginAble;

    private LoginStateEngine loginStateEngine;

    private QuickLoginInterface quickLoginInterface;

    private TokenCallbackImpl tokenCallback;

    public static final String MOBILE_MODE = "1", UNICOM_MODE = "2", TELECOM_MODE = "3";

    public static final String NETWORK_UNKNOWN = "0", NETWORK_MOBILE_DATA = "1", NETWORK_WIFI = "2", NETWORK_DATA_AND_WIFI = "3";

    private String mode;

    private static volatile QuickLoginMachine instance;

    private String operationType = "login";//default is login

    private String curState = "start";// default is start, another is running

    /**
     * Only the first call's context and engine are kept; later calls return the same machine and
     * ignore what they pass, until reset clears instance. The second null check under the class
     * lock, together with the volatile field, stops two threads from building two machines.
     */
    public static QuickLoginMachine getInstance(Context context, LoginStateEngine loginStateEngine) {
        if (instance == null) {
            synchronized (QuickLoginMachine.class) {
                if (instance == null) {
                    instance = new QuickLoginMachine(context, loginStateEngine);
                }
            }
        }
        return instance;
    }

    /**
     * Starts with isQuickLoginAble false, so getQuickLoginInterface returns null until
     * isQuickLoginEnable has passed.
     */
    private QuickLoginMachine(Context context, LoginStateEngine loginStateEngine) {
        isQuickLoginAble = false;
        mobileAuthHelper = GenAuthnHelper.getInstance(context);
        appContext = context;
        tokenCallback = new TokenCallbackImpl();
        this.loginStateEngine = loginStateEngine;
    }

    /**
     * Resets the last chosen implementation and drops the singleton, so the next getInstance
     * builds a fresh machine with a new context, engine and callback.
     */
    public void reset() {
        if (quickLoginInterface != null) {
            quickLoginInterface.reset();
        }
        instance = null;
    }

    public boolean isQuickLoginEnable() {
        JSONObject jsonObject = mobileAuthHelper.getNetworkType(appContext);
        // When the helper returns null, mode and isQuickLoginAble keep their earlier values, yet
        // the method still returns false.
        if (jsonObject != null) {
            mode = jsonObject.optString("operatortype");
            String curNetwork = jsonObject.optString("networktype");
            // Enabled only for operator codes 1, 2 or 3 on mobile data alone or data plus Wi-Fi;
            // for example, operator 2 with network type 2 (Wi-Fi only) gives false.
            if ((mode.equalsIgnoreCase(MOBILE_MODE) || mode.equalsIgnoreCase(TELECOM_MODE) || mode.equalsIgnoreCase(UNICOM_MODE))
                    && (curNetwork.equals(NETWORK_MOBILE_DATA) || curNetwork.equals(NETWORK_DATA_AND_WIFI))) {
                isQuickLoginAble = true;
            } else {
                isQuickLoginAble = false;
            }
        }
        return jsonObject != null && isQuickLoginAble;
    }

    /**
     * Maps the stored operator code to a label and gives an empty string for any other code. Only
     * isQuickLoginEnable sets mode, so it must run first, because a switch on a null String throws
     * NullPointerException.
     */
    public String getMode() {
        String temp = "";
        switch (mode) {
            case MOBILE_MODE://China Mobile
                temp = "mobile";
                break;
            case UNICOM_MODE://China Unicom
                temp = "unicom";
                break;
            case TELECOM_MODE://China Telecom
                temp = "telecom";
                break;
        }
        return temp;
    }

    public void doQuickLogin() {
        // Guards against a second request while one is running; curState only returns to start
        // from the token, error or cancel callbacks.
        if (curState.equals("start")) {
            operationType = "login";
            // Null unless the last isQuickLoginEnable check passed; in that case nothing starts
            // and curState stays start.
            QuickLoginInterface quickLoginInterface = getQuickLoginInterface();
            if (curState.equalsIgnoreCase("start") && quickLoginInterface != null) {
                curState = "running";
                quickLoginInterface.loginAuth();
                String key = null;
                // The analytics key follows the operator: codes 1 and 3 share one key, and code 2
                // has its own.
                switch (mode) {
                    case MOBILE_MODE://China Mobile
                    case TELECOM_MODE://China Telecom
                        key = "quanguo_10086login_oneclick_num";
                        break;
                    case UNICOM_MODE://China Unicom
                        key = "quanguo_10000login_oneclick_num";
                        break;
                }
                CountlyUtil.getInstance().buriedPointWithPlatForm(key);
            }
        } else {
            LogProxy.i(TAG, "quickLogin already in progressing!");
        }
    }

    public void doQuickBind() {
        if (curState.equals("start")) {
            // Set before the interface is checked, so getOperationType reports bind even if
            // nothing starts.
            operationType = "bind";
            QuickLoginInterface quickLoginInterface = getQuickLoginInterface();
            if (quickLoginInterface != null) {
                curState = "running";
                quickLoginInterface.quickBind();
                String key = null;
                switch (mode) {
                    case MOBILE_MODE://China Mobile
                    case TELECOM_MODE://China Telecom
                        key = "quanguo_10086bind_oneclick_num";
                        break;
                    case UNICOM_MODE://China Unicom
                        key = "quanguo_10000bind_oneclick_num";
                        break;
                }
                CountlyUtil.getInstance().buriedPointWithPlatForm(key);
            }
        } else {
            LogProxy.i(TAG, "quickBind already in progressing!");
        }
    }

    public String getOperationType() {
        return operationType;
    }

    /**
     * Picks the implementation by operator: codes 1 and 3 both use MobileQuickLoginImpl with the
     * shared GenAuthnHelper, and code 2 uses UnicomQuickLoginImpl. The choice is stored in the
     * field so reset and goBackAfterLoginResult reach the same object.
     */
    private QuickLoginInterface getQuickLoginInterface() {
        if (isQuickLoginAble) {
            switch (mode) {
                case MOBILE_MODE://China Mobile
                    quickLoginInterface = MobileQuickLoginImpl.getInstance(appContext, mobileAuthHelper, tokenCallback);
                    break;
                case TELECOM_MODE://China Telecom
                    quickLoginInterface = MobileQuickLoginImpl.getInstance(appContext, mobileAuthHelper, tokenCallback);
                    break;
                case UNICOM_MODE://China Unicom
                    quickLoginInterface = UnicomQuickLoginImpl.getInstance(appContext, tokenCallback);
                    break;
                default:
                    quickLoginInterface = null;
                    break;
            }
            return quickLoginInterface;
        }
        return null;
    }

    /**
     * Does nothing until doQuickLogin or doQuickBind has chosen an implementation.
     */
    public void goBackAfterLoginResult() {
        if (quickLoginInterface != null) {
            quickLoginInterface.goBackAfterLoginResult();
        }
    }

    private class TokenCallbackImpl implements LoginImplCallBack {

        @Override
        public void onGetToken(String result) {
            // The token goes to the engine only when StringUtil.isValidate returns false for it.
            // Either way the state goes back to start, so a new attempt can run.
            if (!StringUtil.isValidate(result)) {
                loginStateEngine.onQuickLoginTokenGet(result);
            } else {
                LogProxy.i(TAG, "error: token is null or empty");
            }
            curState = "start";
        }

        @Override
        public void onError() {
            loginStateEngine.onErrorOccur();
            curState = "start";
        }

        @Override
        public void onCancel() {
            curState = "start";
        }

        /**
         * Opens the bind screen only if the engine holds a map, copying each entry as a string
         * extra. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context. curState
         * is left unchanged here.
         */
        @Override
        public void doNormalBind() {
            Map<String, String> weChatMap = loginStateEngine.getWeChatMap();
            if (weChatMap != null) {
                Intent weChatIntent = new Intent(appContext, WeChatBindActivity.class);
                weChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (Map.Entry<String, String> entry : weChatMap.entrySet()) {
                    weChatIntent.putExtra(entry.getKey(), entry.getValue());
                }
                appContext.startActivity(weChatIntent);
            }

        }
    }

    /**
     * Implementations call these when their flow ends or when the user picks another way in.
     */
    public interface LoginImplCallBack {

        void onGetToken(String result);

        void onError();

        void onCancel();

        void doNormalBind();

    }
}
