package com.caldanor.comp_user_center;

import android.view.View;
import android.widget.EditText;

import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.util.LoginUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.dazhousc.modules.main.activity.PrivacyRemindActivity;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.rules.TestRule;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户中心测试：本机城市服务替身，以及“用户在手机上看到的”短信/邮件验证码
 */
public abstract class UserCenterTestSupport {
    private static final AtomicInteger PHONE = new AtomicInteger(1000);

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    /** 每个测试一个新号码 */
    protected static String newPhone() {
        return "1390000" + PHONE.incrementAndGet();
    }

    protected static JSONObject post(String path, String... kv) throws Exception {
        return CityTestSupport.post(path, kv);
    }

    /** 短信/邮件替身发件箱里最近一条验证码 */
    protected static String lastCode(String to) throws Exception {
        return post("/standin/outbox", "to", to).getJSONObject("data").getString("code");
    }

    /** 直接在服务端开一个个人账户（密码按 App 的方式摘要） */
    protected static String registerAccount(String password) throws Exception {
        String phone = newPhone();
        post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        JSONObject r = post("/usercenter/dazhou/userRegister", "mobilePhone", phone, "verifyCode", lastCode(phone),
                "password", AESUtils.sm3Encrypt(password), "deviceToken", "test-device");
        if (!"0000".equals(r.optString("code"))) {
            throw new AssertionError("register failed: " + r);
        }
        return phone;
    }

    /** 主线程与网络线程轮流推进，直到条件成立 */
    protected static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        return CityTestSupport.await(condition, timeoutMs);
    }

    /** 在登录页用手机号和密码登录（第 2 项的路径），返回登录后的 access token 所属号码 */
    protected static String loginThroughApp(String password) throws Exception {
        String phone = registerAccount(password);
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_pwd, password);
        root.findViewById(R.id.agree_iv).performClick();
        root.findViewById(R.id.et_commit).performClick();
        if (!await(() -> LoginUtil.getInstance().isLogin(), 10000)) {
            throw new AssertionError("login failed for " + phone);
        }
        return phone;
    }

    /** 用户从启动页进到“我的”标签：闪屏 → 隐私政策（同意）→ 引导页（跳过）→ 首页 → 我的 */
    protected static MainActivity openMineTab() throws Exception {
        SpHelper.getInstance().clearPreferences();
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent privacyIntent = CityTestSupport.nextStarted(splash);
        Activity privacy = Robolectric.buildActivity(PrivacyRemindActivity.class, privacyIntent).setup().get();
        privacy.findViewById(com.caldanor.icity.dazhousc.R.id.tv_privacy_agree).performClick();
        shadowOf(splash).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        Activity guide = CityTestSupport.open(CityTestSupport.nextStarted(splash));
        guide.findViewById(com.caldanor.icity.dazhousc.R.id.tv_guide_skip).performClick();
        MainActivity main = (MainActivity) CityTestSupport.open(CityTestSupport.nextStarted(guide));
        LottieAnimationView homeAnim = main.findViewById(com.caldanor.icity.dazhousc.R.id.image_home_l);
        await(() -> homeAnim.getComposition() != null, 10000);
        main.findViewById(com.caldanor.icity.dazhousc.R.id.mine_tab).performClick();
        if (!await(() -> mineList(main) != null && mineList(main).getChildCount() > 0, 10000)) {
            throw new AssertionError("the mine tab did not open");
        }
        return main;
    }

    protected static RecyclerView mineList(Activity main) {
        return main.findViewById(R.id.rv_mine);
    }

    /** 在“我的”页点头像一栏（未登录时进登录页），然后用手机号和密码登录，回到“我的” */
    protected static String loginFromMine(MainActivity main, String password) throws Exception {
        String phone = registerAccount(password);
        tap(mineList(main).getChildAt(0), main.getString(R.string.user_center_login_immediately));
        LoginRegisterActivity login = (LoginRegisterActivity) CityTestSupport.open(CityTestSupport.nextStarted(main));
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_pwd, password);
        tap(root.findViewById(R.id.agree_iv));
        tap(root.findViewById(R.id.et_commit));
        if (!await(() -> LoginUtil.getInstance().isLogin() && login.isFinishing(), 10000)) {
            throw new AssertionError("login failed for " + phone + ": " + ShadowToast.getTextOfLatestToast());
        }
        // back on the mine tab, the header shows the account
        if (CityTestSupport.waitForText(mineList(main), phone.substring(0, 3) + "****" + phone.substring(7)) == null) {
            throw new AssertionError("the mine tab does not show " + phone);
        }
        return phone;
    }

    /** “我的”页右上角的设置 */
    protected static Activity openSettings(MainActivity main) throws Exception {
        tap(mineList(main).getChildAt(0).findViewById(R.id.setting_btn));
        return next(RuntimeEnvironment.getApplication());
    }

    /** 设置 → 账号与安全 */
    protected static SafeCenterActivity openSafeCentre(MainActivity main) throws Exception {
        Activity settings = openSettings(main);
        tapRow(settings, "账号与安全");
        return (SafeCenterActivity) next(settings);
    }

    /** 点列表里写着这段文字的一行 */
    protected static void tapRow(Activity screen, String text) throws Exception {
        View row = CityTestSupport.waitForText(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** 点页面上写着这段文字、看得见（有大小）的控件；点在文字上，由接手点击的那一层处理 */
    public static void tap(View root, String text) throws Exception {
        View[] control = new View[1];
        if (!await(() -> (control[0] = CityTestSupport.waitForText(root, text)) != null && control[0].isShown()
                && control[0].getWidth() > 0 && control[0].getHeight() > 0, 10000)) {
            throw new AssertionError("no visible control reads " + text);
        }
        View v = control[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** 点一个看得见（有大小、有图或有字）的控件（图标或按钮） */
    protected static void tap(View icon) throws Exception {
        if (!await(() -> icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0 && showsSomething(icon), 10000)) {
            throw new AssertionError("the control is not visible: " + icon);
        }
        icon.performClick();
    }

    private static boolean showsSomething(View v) {
        if (v instanceof android.widget.ImageView) return ((android.widget.ImageView) v).getDrawable() != null;
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().length() > 0
                || !android.text.TextUtils.isEmpty(((android.widget.TextView) v).getHint());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (showsSomething(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** “我的”页右上角设置 → 退出登录 → 确定 */
    protected static void logoutFromMine(MainActivity main) throws Exception {
        Activity settings = openSettings(main);
        settings.findViewById(R.id.et_commit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_clear_ok).performClick();
        if (!await(() -> !LoginUtil.getInstance().isLogin(), 10000)) {
            throw new AssertionError("logout failed");
        }
    }

    /** The next screen the activity (or the app, for router starts) opened, built and shown. */
    protected static Activity next(android.content.Context from) throws Exception {
        return CityTestSupport.open(CityTestSupport.nextStarted(from));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The phone's fingerprint sensor, present; the test lays the finger on it */
    protected static org.robolectric.shadows.ShadowFingerprintManager fingerprintSensor() {
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        return sensor;
    }

    /** Types as the keyboard does: taps the field, clears it and enters the text one key at a time. */
    protected static void typeKeys(View root, int id, String text) throws Exception {
        EditText field = root.findViewById(id);
        tap(field);
        field.requestFocus();
        android.view.inputmethod.InputConnection keys = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        keys.deleteSurroundingText(field.length(), field.length());
        for (char c : text.toCharArray()) {
            keys.commitText(String.valueOf(c), 1);
        }
        // typing takes the user longer than the screens' double-tap guard
        await(() -> false, com.caldanor.icity.base.config.BaseConfig.MIN_CLICK_DELAY_TIME);
    }
}
