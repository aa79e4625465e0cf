package com.caldanor.comp_user_center.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.checkpwd.CheckPwdActivity;
import com.caldanor.comp_user_center.safecenter.bindmail.activity.BindMailActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.busiweb.WebviewActivity;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 安全中心：总览（第 20 项）、敏感操作前的密码校验（第 19 项）、绑定邮箱（第 25 项）、政务直通车默认应用（第 30 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SafeCenterJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    @Test
    public void overviewShowsTheWalletPasswordState() throws Exception {
        loginThroughApp("abc12345");
        SafeCenterActivity activity = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
        assertTrue(await(() -> {
            TextView wallet = activity.findViewById(R.id.tv_wallet_pw);
            return wallet != null && activity.getString(R.string.user_center_un_set).equals(wallet.getText().toString());
        }, 10000));
    }

    @Test
    public void turnedPhoneShowsOneOverview() throws Exception {
        loginThroughApp("abc12345");
        ActivityController<SafeCenterActivity> screen = Robolectric.buildActivity(SafeCenterActivity.class).setup();
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        screen.recreate();
        ViewGroup box = screen.get().findViewById(R.id.fram_container);
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        CityTestSupport.idleFor(300);
        // one overview, not the restored one under a new one
        assertEquals(1, box.getChildCount());
    }

    @Test
    public void bindMailSendsTheVerificationAndWaits() throws Exception {
        loginThroughApp("abc12345");
        android.os.Bundle info = new android.os.Bundle();
        info.putString("isBinding", "0");
        BindMailActivity activity = Robolectric.buildActivity(BindMailActivity.class,
                new Intent().putExtra("emailInfo", info)).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_mail, "user@mail.example");
        root.findViewById(R.id.tv_mail_send).performClick();
        assertTrue(await(() -> {
            TextView sentTo = activity.findViewById(R.id.tv_mail_address);
            return sentTo != null && sentTo.getText().toString().contains("user@mail.example");
        }, 10000));
        assertEquals(6, lastCode("user@mail.example").length());
    }

    @Test
    public void bindMailAfterTurningThePhone() throws Exception {
        loginThroughApp("abc12345");
        android.os.Bundle info = new android.os.Bundle();
        info.putString("isBinding", "0");
        // the phone is turned on the mailbox step: the screen is rebuilt with that one step
        BindMailActivity activity = Robolectric.buildActivity(BindMailActivity.class,
                new Intent().putExtra("emailInfo", info)).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.fram_container)).getChildCount());
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_mail, "turned@mail.example");
        root.findViewById(R.id.tv_mail_send).performClick();
        assertTrue(await(() -> {
            TextView sentTo = activity.findViewById(R.id.tv_mail_address);
            return sentTo != null && sentTo.getText().toString().contains("turned@mail.example");
        }, 10000));
    }

    private static CheckPwdActivity checkPassword(String typed) {
        Intent intent = new Intent().putExtra("title", "校验密码").putExtra(CheckPwdActivity.IS_FINGERPRINT_USED, false);
        CheckPwdActivity activity = Robolectric.buildActivity(CheckPwdActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_pwd, typed);
        root.findViewById(R.id.tv_commit).performClick();
        return activity;
    }

    @Test
    public void rightPasswordPassesTheCheck() throws Exception {
        loginThroughApp("abc12345");
        CheckPwdActivity activity = checkPassword("abc12345");
        assertTrue(await(activity::isFinishing, 10000));
        assertEquals(CheckPwdActivity.RES_SUCCESS_1, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPasswordKeepsTheScreen() throws Exception {
        loginThroughApp("abc12345");
        CheckPwdActivity activity = checkPassword("wrong999");
        assertTrue(await(() -> !"登录成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenGovDirectAppIsSavedAfterConfirming() throws Exception {
        // 我的 → 设置 → 账号与安全 → 政务直通车：列出城市推荐的两个应用，选一个保存并确认
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "政务直通车");
        View root = next(safe).getWindow().getDecorView();
        View other = CityTestSupport.waitForText(root, "乘车码");
        assertTrue(other != null && other.isShown() && other.getHeight() > 0);
        tap(root, "社保查询");
        tap(root, "保存");
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(confirm, main.getString(R.string.sure));
        assertTrue(SpHelper.getInstance().getGovDirect().contains("社保查询"));
    }

    @Test
    public void safeCentreShowsTheLastSignInAndOpensThePermissionPage() throws Exception {
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        SafeCenterActivity safe = openSafeCentre(main);
        TextView device = safe.findViewById(R.id.tv_device);
        assertTrue(await(() -> device.isShown() && device.getHeight() > 0, 10000));
        assertEquals("android", device.getText().toString());
        assertTrue(((TextView) safe.findViewById(R.id.tv_address)).getText().length() > 0);
        assertTrue(((TextView) safe.findViewById(R.id.tv_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        tap(safe.getWindow().getDecorView(), main.getString(R.string.user_center_power_manager));
        Intent web = CityTestSupport.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        IcityBean page = web.getParcelableExtra("icityBean");
        assertTrue(page.getGotoUrl().contains("license-manage"));
    }

    @Test
    public void fingerprintLoginStaysOffWithoutAnEnrolledFinger() throws Exception {
        fingerprintSensor();
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "指纹登录");
        ToggleButton[] on = new ToggleButton[1];
        assertTrue(await(() -> (on[0] = safe.findViewById(R.id.allow_fingerprint_tb)) != null, 10000));
        tap(on[0]);
        assertEquals(main.getString(R.string.user_center_fingerprint_setting_toast1), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("录入指纹"));
        assertFalse(on[0].isChecked());
    }
}
