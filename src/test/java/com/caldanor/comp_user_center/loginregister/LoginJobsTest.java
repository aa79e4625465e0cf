package com.caldanor.comp_user_center.loginregister;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import org.robolectric.RuntimeEnvironment;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.BasePermissionRemindActivity;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.base.mmkv.SpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录：个人密码登录（第 2 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginJobsTest extends UserCenterTestSupport {

    /** 路由拦截在线程池里执行：等它起下一个页面 */
    private static Intent nextStarted() throws Exception {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return found[0];
    }

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    @Test
    public void passwordLoginFromTheMineTab() throws Exception {
        // the phone goes out encrypted with the app's key; the stand-in started as usual reads it
        loginFromMine(openMineTab(), "abc12345");
    }

    @Test
    public void faceLoginIsOfferedAfterAPasswordLogin() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        post("/usercenter/userV21/phoneCheck", "access_token", ICityHttpOperation.getInstance().getAccessToken(),
                "mobile", phone, "realName", "张三", "idCard", "110101199003070019");
        logoutFromMine(main);
        CityTestSupport.idleFor(300);
        tap(mineList(main).getChildAt(0), main.getString(R.string.user_center_login_immediately));
        View root = next(main).getWindow().getDecorView();
        root.findViewById(R.id.agree_iv).performClick();
        tap(root, "人脸登录");
        // the face check starts (camera permission screen) instead of the "first time, use the password" popup
        Intent permission = CityTestSupport.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(BasePermissionRemindActivity.class.getName(), permission.getComponent().getClassName());
        // the user allows the camera; the server issues the face token for the account, and the liveness check refuses here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CityTestSupport.open(permission);
        String refusal = main.getString(R.string.error_tip_common);
        assertTrue(await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(LoginUtil.getInstance().isLogin());
    }

    /** The fingerprint dialog shows and asks for the finger; the user lays the enrolled finger on the sensor */
    private static void layFinger(org.robolectric.shadows.ShadowFingerprintManager sensor, String asks) throws Exception {
        android.app.Dialog[] shown = new android.app.Dialog[1];
        assertTrue(await(() -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && shown[0].isShowing(), 10000));
        assertNotNull(CityTestSupport.waitForText(shown[0].getWindow().getDecorView(), asks));
        sensor.authenticationSucceeds();
        // the dialog shows the match for a second before it goes on
        CityTestSupport.idleFor(1200);
    }

    @Test
    public void fingerprintLoginFromTheLoginScreen() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager sensor = fingerprintSensor();
        sensor.setDefaultFingerprints(1);
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        // 设置 → 账号与安全 → 指纹登录: switch it on and confirm with the finger
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "指纹登录");
        ToggleButton[] on = new ToggleButton[1];
        assertTrue(await(() -> (on[0] = safe.findViewById(R.id.allow_fingerprint_tb)) != null, 10000));
        tap(on[0]);
        layFinger(sensor, main.getString(R.string.user_center_fingerprint_login_first));
        assertTrue(await(() -> FingerprintUtil.getCurrentUser().loginOpen == 1, 10000));
        logoutFromMine(main);
        tap(mineList(main).getChildAt(0), main.getString(R.string.user_center_login_immediately));
        View root = next(main).getWindow().getDecorView();
        tap(root.findViewById(R.id.agree_iv));
        tap(root, "指纹登录");
        layFinger(sensor, "请验证指纹");
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
        assertEquals(phone, SpHelper.getInstance().getUserInfoBean().getPhoneNum());
    }

    @Test
    public void routeToUserGroupNeedsALogin() throws Exception {
        ARouter.getInstance().build("/user/SafeCenterActivity").navigation();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("h5_with_callback", false));
    }

    @Test
    public void loggedInUserPassesTheGate() throws Exception {
        loginThroughApp("abc12345");
        nextStarted();
        // ARouter keeps the context of the first start; this process runs many app instances
        ARouter.getInstance().build("/user/SafeCenterActivity").navigation(RuntimeEnvironment.getApplication());
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(SafeCenterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        String phone = registerAccount("abc12345");
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // the empty fields say what they take
        assertEquals("请输入手机号/请输入密码", ((EditText) root.findViewById(R.id.et_phone)).getHint() + "/" + ((EditText) root.findViewById(R.id.et_pwd)).getHint());
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_pwd, "wrong999");
        root.findViewById(R.id.agree_iv).performClick();
        root.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null, 10000));
        assertFalse(LoginUtil.getInstance().isLogin());
        assertNotEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officeTabLogsInWithThePhoneAndPassword() throws Exception {
        String phone = registerAccount("abc12345");
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // the third tab asks for the phone number too
        tap(root, "单位登录");
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_pwd, "abc12345");
        root.findViewById(R.id.agree_iv).performClick();
        root.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
    }

    @Test
    public void alipayLoginIsTheWordedAlipayWayAndEndsAtNotAvailable() throws Exception {
        MainActivity main = openMineTab();
        tap(mineList(main).getChildAt(0), main.getString(R.string.user_center_login_immediately));
        View root = next(main).getWindow().getDecorView();
        tap(root.findViewById(R.id.agree_iv));
        tap(root, "支付宝登录");
        assertTrue(await(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("获取支付宝信息失败", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUtil.getInstance().isLogin());
    }
}
