package com.caldanor.icity.ib.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.LoginBean;
import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.bean.UnLoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 登录状态：登录、退出、token 校验、实名更新，并通知登记的观察者
 */
public class LoginUtil {
    private static final String TAG = "LoginUtil";
    public static final String CHECK_TOKEN_URL = "https://www.portal-one.example:8443/usercenter/access/checkToken.v.2.0";

    public interface LoginStateWatcher {
        void onLoginStateChanged(boolean isLogin);
    }

    public interface AuthStateWatcher {
        void onAuthStateChanged(boolean isAuth);
    }

    public interface WithdrawStateWatcher {
        void onWithdrawStateChanged();
    }

    /**
     * token 校验结果
     */
    public interface ICheckTokenLisenter {
        default void onLoginSuccess() {
        }

        default void onLoginFail() {
        }

        default void onLoginOut() {
        }

        default void onCheckError() {
        }
    }

    private static final LoginUtil INSTANCE = new LoginUtil();

    public static LoginUtil getInstance() {
        return INSTANCE;
    }

    private final List<LoginStateWatcher> loginWatchers = new ArrayList<>();
    private final List<AuthStateWatcher> authWatchers = new ArrayList<>();
    private final List<WithdrawStateWatcher> withdrawWatchers = new ArrayList<>();

    public static void logEvent(String event) {
        LogProxy.d(TAG, "event " + event);
        try {
            MobclickAgent.onEvent(BaseApplication.getInstance(), event);
        } catch (Throwable e) {
            LogProxy.w(TAG, "logEvent", e);
        }
    }

    public boolean isLogin() {
        UserInfoBean user = SpHelper.getInstance().getUserInfoBean();
        return user != null && user.isLogin();
    }

    /**
     * 打开登录页
     */
    public void toLogin(String comefrom) {
        ARouter.getInstance().build("/login/LoginActivity").withString("comefrom", comefrom).navigation();
    }

    public void doLogin(JSONObject response) {
        doLogin(null, response, false, null);
    }

    /**
     * 用登录接口的响应（{code, data: LoginBean}）建立登录状态
     *
     * @param isRegister 是否刚注册
     * @param phone      登录的手机号，为空时取响应里的
     */
    public boolean doLogin(Context context, JSONObject response, boolean isRegister, String phone) {
        if (response == null) {
            return false;
        }
        JSONObject data = response.optJSONObject("data");
        LoginBean bean = data == null ? null : JSON.parseObject(data.toString(), LoginBean.class);
        if (bean == null || bean.accessToken == null) {
            LogProxy.w(TAG, "doLogin: no token in " + response);
            return false;
        }
        ICityHttpOperation.getInstance().setAccessToken(bean.accessToken.accessToken);
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_ACCESS_TOKEN, bean.accessToken.accessToken);
        if (data.has("openToken")) {
            ICityHttpOperation.getInstance().setOpenToken(data.optString("openToken"));
        }

        UserInfoBean current = SpHelper.getInstance().getUserInfoBean();
        if (!(current instanceof UnLoginUserInfoBean)) {
            current = UserInfoBean.logout(current);
        }
        LoginBean.CustomerBean customer = bean.customer;
        String mobile = !TextUtils.isEmpty(phone) ? phone : customer != null ? customer.mobilePhone : "";
        int custId = customer != null ? customer.id : 0;
        String unionId = customer != null ? customer.unionId : "";
        LoginUserInfoBean login;
        if (bean.corporate != null) {
            login = UserInfoBean.login(current, mobile, UserInfoBean.PersonType.BOSS, custId, unionId,
                    bean.isBindingWx, bean.isBindingZfb, bean.corporate.corporateCode, bean.corporate.corporateName,
                    bean.corporate.representativeCardNo, bean.corporate.representativeName);
        } else {
            login = UserInfoBean.login(current, mobile, UserInfoBean.PersonType.PERSON, custId, unionId,
                    bean.isBindingWx, bean.isBindingZfb);
        }
        if (customer != null) {
            login.setImgUrl(customer.imgUrl);
            login.setCityAccount(customer.cityAccount);
            login.setNickName(customer.nickName);
        }
        UserInfoBean user = login;
        if (bean.faceRealNameCheck || bean.phoneRealNameCheck) {
            String idCard = bean.check != null ? bean.check.idCard : "";
            String name = bean.check != null ? bean.check.custName : "";
            user = UserInfoBean.authenticate(login, idCard, name, mobile, bean.faceRealNameCheck, bean.phoneRealNameCheck);
        }
        SpHelper.getInstance().writeToPreferences(SpHelper.ISLOGIN, true);
        SpHelper.getInstance().refreshUserInfo(user);
        if (bean.corporate == null) {
            // 刷脸登录认的是上次登录的个人账号
            FingerprintUtil.setPhone(mobile);
        }
        logEvent(isRegister ? "all_register_success" : "successLogIn");
        notifyLogin(true);
        if (user instanceof AuthUserInfoBean) {
            notifyAuth(true);
        }
        return true;
    }

    /**
     * 服务端判定 token 已失效：换成游客 token 并退出登录
     */
    public void doLogOut(String guestToken) {
        ICityHttpOperation.getInstance().setAccessToken(guestToken);
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_ACCESS_TOKEN, guestToken);
        UserInfoBean user = SpHelper.getInstance().getUserInfoBean();
        if (user != null && user.isLogin()) {
            SpHelper.getInstance().refreshUserInfo(UserInfoBean.logout(user));
        }
        SpHelper.getInstance().writeToPreferences(SpHelper.ISLOGIN, false);
        notifyLogin(false);
    }

    /**
     * 账号注销后退出登录并通知
     */
    public void withdraw(Context context) {
        checkToken("off", new ICheckTokenLisenter() {
            @Override
            public void onLoginOut() {
                notifyWithdraw();
            }
        });
    }

    /**
     * checkToken 的参数：on 校验当前 token，off 退出登录
     */
    public ArrayMap<String, String> getCheckTokenParams(String status) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("status", status);
        params.put("access_token", ICityHttpOperation.getInstance().getAccessToken());
        params.put("deviceToken", DeviceUtil.getDeviceUniqueId(BaseApplication.getInstance()));
        params.put("pushToken", JPushInterface.getRegistrationID(BaseApplication.getInstance()));
        params.put("os", "android");
        return params;
    }

    /**
     * on：校验 token，仍为登录态回调 onLoginSuccess，已变游客则退出登录并回调 onLoginFail；
     * off：退出登录，换成返回的游客 token，回调 onLoginOut。
     */
    public void checkToken(String status, ICheckTokenLisenter listener) {
        new ICityHttpOperation.ICityRequestBuilder().url(CHECK_TOKEN_URL).post()
                .params(getCheckTokenParams(status)).isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject json = new JSONObject(res);
                    if (!"0000".equals(json.optString("code"))) {
                        if (listener != null) listener.onCheckError();
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    String token = data == null ? "" : data.optString("access_token");
                    String scope = data == null ? "" : data.optString("scope");
                    if ("off".equals(status)) {
                        doLogOut(token);
                        if (listener != null) listener.onLoginOut();
                    } else if ("guest".equals(scope) && isLogin()) {
                        doLogOut(token);
                        if (listener != null) listener.onLoginFail();
                    } else {
                        ICityHttpOperation.getInstance().setAccessToken(token);
                        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_ACCESS_TOKEN, token);
                        if (listener != null) {
                            if (isLogin()) listener.onLoginSuccess();
                            else listener.onLoginFail();
                        }
                    }
                }, e -> {
                    LogProxy.w(TAG, "checkToken", e);
                    if (listener != null) listener.onCheckError();
                });
    }

    /**
     * 实名认证通过后更新本地用户并通知
     */
    public void updateAuth(UserInfoBean userInfoBean, String idCard, String realName, String phone,
                           boolean faceRealNameCheck, boolean phoneRealNameCheck) {
        updateAuth(userInfoBean, idCard, realName, phone, faceRealNameCheck, phoneRealNameCheck, (String) null);
    }

    public void updateAuth(UserInfoBean userInfoBean, String idCard, String realName, String phone,
                           boolean faceRealNameCheck, boolean phoneRealNameCheck, String authKey) {
        UserInfoBean base = userInfoBean;
        if (!(base instanceof LoginUserInfoBean)) {
            LogProxy.w(TAG, "updateAuth: user not logged in");
            return;
        }
        AuthUserInfoBean auth = UserInfoBean.authenticate(base, idCard, realName, phone, faceRealNameCheck, phoneRealNameCheck);
        SpHelper.getInstance().refreshUserInfo(auth);
        if (!TextUtils.isEmpty(authKey)) {
            SpHelper.getInstance().writeToPreferences("authKey", authKey);
        }
        notifyAuth(true);
    }

    /** Real-name result of a government user: the user's gov record is kept beside the auth state. */
    public void updateAuth(UserInfoBean userInfoBean, String idCard, String realName, String phone,
                           boolean faceRealNameCheck, boolean phoneRealNameCheck, LoginBean.GovUser govUser) {
        updateAuth(userInfoBean, idCard, realName, phone, faceRealNameCheck, phoneRealNameCheck, (String) null);
        if (govUser != null) {
            SpHelper.getInstance().writeToPreferences("govUser", JSON.toJSONString(govUser));
        }
    }

    public synchronized void registerLoginStateWatcher(LoginStateWatcher w) {
        if (w != null && !loginWatchers.contains(w)) loginWatchers.add(w);
    }

    public synchronized void unReginsterLoginStateWatcher(LoginStateWatcher w) {
        loginWatchers.remove(w);
    }

    public synchronized void registerAuthStateWatcher(AuthStateWatcher w) {
        if (w != null && !authWatchers.contains(w)) authWatchers.add(w);
    }

    public synchronized void unReginsterAuthStateWatcher(AuthStateWatcher w) {
        authWatchers.remove(w);
    }

    public synchronized void registerWithdrawStateWatcher(WithdrawStateWatcher w) {
        if (w != null && !withdrawWatchers.contains(w)) withdrawWatchers.add(w);
    }

    public synchronized void unReginsterWithdrawStateWatcher(WithdrawStateWatcher w) {
        withdrawWatchers.remove(w);
    }

    private void notifyLogin(boolean login) {
        List<LoginStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(loginWatchers);
        }
        for (LoginStateWatcher w : copy) w.onLoginStateChanged(login);
    }

    private void notifyAuth(boolean auth) {
        List<AuthStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(authWatchers);
        }
        for (AuthStateWatcher w : copy) w.onAuthStateChanged(auth);
    }

    private void notifyWithdraw() {
        List<WithdrawStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(withdrawWatchers);
        }
        for (WithdrawStateWatcher w : copy) w.onWithdrawStateChanged();
    }
}
