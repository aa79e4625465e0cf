package com.caldanor.comp_user_center.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 短信验证码：验证码登录（第 4 项）、个人注册（第 14 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SmsCodeJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    private static VerifyCodeActivity verifyCodeScreen(String phone, String emsType) throws Exception {
        Intent intent = new Intent().putExtra("sendToNo", phone).putExtra("emsType", emsType);
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        String[] code = new String[1];
        assertTrue(await(() -> {
            try {
                code[0] = lastCode(phone);
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // what the user reads off the SMS, typed into the code boxes
        PhoneVerifyCodeView boxes = activity.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(code[0]);
        return activity;
    }

    @Test
    public void smsCodeLoginStartsASession() throws Exception {
        String phone = registerAccount("abc12345");
        verifyCodeScreen(phone, "login");
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
    }

    @Test
    public void registrationCreatesTheAccountAndLogsIn() throws Exception {
        String phone = newPhone();
        VerifyCodeActivity verify = verifyCodeScreen(phone, "register");
        assertTrue(await(verify::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        Intent result = shadowOf(verify).getResultIntent();

        LoginRegisterActivity host = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        host.jumpToPerson(phone, result.getStringExtra(VerifyCodeActivity.CODE_INPUT));
        await(() -> host.findViewById(R.id.et_pwd_first) != null, 2000);
        View root = host.getWindow().getDecorView();
        type(root, R.id.et_pwd_first, "newpass12");
        type(root, R.id.et_pwd_second, "newpass12");
        root.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
        assertEquals(1, post("/usercenter/dazhou/checkUserExist", "mobilePhone", phone).getInt("data"));
    }
}
