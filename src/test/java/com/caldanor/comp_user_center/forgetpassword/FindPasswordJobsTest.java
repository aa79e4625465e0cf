package com.caldanor.comp_user_center.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.forgetpassword.activity.FindPasswordActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.AESUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 忘记密码：个人找回（第 17 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FindPasswordJobsTest extends UserCenterTestSupport {

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        String phone = registerAccount("oldpass12");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        View root = find.getWindow().getDecorView();
        type(root, R.id.edit_user_account, phone);
        root.findViewById(R.id.tv_commit).performClick();
        ShadowActivity shadow = shadowOf(find);
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadow.getNextStartedActivity()) != null, 10000));

        // the code screen the app opened; the code comes from the SMS
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, started[0]).setup().get();
        PhoneVerifyCodeView boxes = verify.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(lastCode(phone));
        assertTrue(await(verify::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadow.receiveResult(started[0], Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        assertTrue(await(() -> find.getSupportFragmentManager().findFragmentByTag("inputNewPassword") != null, 2000));
        View page = find.getSupportFragmentManager().findFragmentByTag("inputNewPassword").getView();
        // a password without letters is refused with the rule it breaks
        type(page, R.id.et_pwd, "12345678");
        page.findViewById(R.id.tv_commit).performClick();
        assertEquals("密码需为8-16位，同时包含字母和数字", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_pwd, "newpass34");
        page.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> "0000".equals(post("/usercenter/dazhou/custLogin", "mobilePhone", phone,
                "password", AESUtils.sm3Encrypt("newpass34")).optString("code")), 10000));
        assertNotEquals("0000", post("/usercenter/dazhou/custLogin", "mobilePhone", phone,
                "password", AESUtils.sm3Encrypt("oldpass12")).optString("code"));
    }

}
