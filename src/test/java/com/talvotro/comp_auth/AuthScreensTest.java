package com.talvotro.comp_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.face.activity.ContinueVerifyActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 账户认证首页（外籍人士判断）与手机号实名认证页
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CityTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CityTestSupport.stopServer();
    }

    /** 外籍永久居留证号的用户：首页不给人脸/手机号认证入口，显示说明 */
    @Test
    public void foreignerSeesNoteInsteadOfEntries() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(), "USA110078010112", "约翰", phone, false, true);
        Bundle extras = new Bundle();
        extras.putBoolean("nameVerifyStatus", true);
        Activity home = CityTestSupport.open("/auth/AccountVerifyHomeActivity", extras);
        View note = home.findViewById(R.id.tv_auth_foreigner);
        long end = System.currentTimeMillis() + 20000;
        while (note.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) CityTestSupport.idleFor(50);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_auth_by_phone).getVisibility());
        assertEquals("*翰", ((TextView) home.findViewById(R.id.tv_auth_name)).getText().toString());
    }

    /** 手机号实名：填好三项提交，页面关闭，本地用户成为已实名，认证首页显示打码的身份证号 */
    @Test
    public void phoneRealNameMarksUserVerified() throws Exception {
        CityTestSupport.loginNewAccount();
        Activity screen = CityTestSupport.open("/auth/NormalAccountVerifyActivity", null);
        ((EditText) screen.findViewById(R.id.et_auth_name)).setText("王五");
        ((EditText) screen.findViewById(R.id.et_auth_idcard)).setText("11010519491231002X");
        screen.findViewById(R.id.btn_auth_verify).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) CityTestSupport.idleFor(50);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(BaseApplication.getUserInfo().isAuthenticate());
        assertEquals("王五", BaseApplication.getUserInfo().getRealName());
        // the verify home masks the number the user typed (the app sends it encrypted)
        Bundle extras = new Bundle();
        extras.putBoolean("nameVerifyStatus", true);
        Activity home = CityTestSupport.open("/auth/AccountVerifyHomeActivity", extras);
        assertEquals("1****************X", ((TextView) home.findViewById(R.id.tv_auth_idcard)).getText().toString());
    }

    /** 身份证已被另一账号实名：提示该账号，点提示进入人脸继续认证 */
    @Test
    public void idCardOfAnotherAccountLeadsToContinueFace() throws Exception {
        String other = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", ICityHttpOperation.getInstance().getAccessToken(),
                "mobile", other, "realName", "赵六", "idCard", com.caldanor.icity.base.util.AESUtils.idCardEncrypt("110105194912310046"));
        CityTestSupport.loginNewAccount();
        Activity screen = CityTestSupport.open("/auth/NormalAccountVerifyActivity", null);
        ((EditText) screen.findViewById(R.id.et_auth_name)).setText("赵六");
        ((EditText) screen.findViewById(R.id.et_auth_idcard)).setText("110105194912310046");
        TextView bound = CityTestSupport.waitForText(screen.getWindow().getDecorView(),
                screen.getString(R.string.auth_idcard_bound, other.substring(0, 3) + "****" + other.substring(7)));
        assertNotNull(bound);
        bound.performClick();
        android.content.Intent next = CityTestSupport.nextStarted(screen);
        assertEquals(ContinueVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110105194912310046", next.getStringExtra("idCard"));
    }
}
