package com.caldanor.comp_user_center;

import android.view.View;
import android.widget.EditText;

import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.ib.util.LoginUtil;

import org.robolectric.Robolectric;

import org.json.JSONObject;
import org.junit.BeforeClass;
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
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    @BeforeClass
    public static void appKey() {
        // The app encrypts phone numbers with its own (placeholder) key; the operator gives the stand-in the same one.
        System.setProperty("icity.standin.aesKey", "AES_KEY_PLACEHOLDER");
    }

    /** 每个测试一个新号码 */
    protected static String newPhone() {
        return "1390000" + PHONE.incrementAndGet();
    }

    protected static JSONObject post(String path, String... kv) throws Exception {
        return ModulesTwoSupport.post(path, kv);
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
        return ModulesTwoSupport.await(condition, timeoutMs);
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

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
