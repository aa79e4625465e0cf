package com.caldanor.comp_user_center.checkpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 绑定邮箱：先验证登录密码，再填邮箱、发验证邮件，用户打开邮件里的链接后邮箱绑定
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CheckPwdJobTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    @Test
    public void mailIsBoundAfterThePasswordCheck() throws Exception {
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "绑定邮箱");
        Intent checkIntent = CityTestSupport.nextStarted(safe);
        Activity check = CityTestSupport.open(checkIntent);
        type(check.getWindow().getDecorView(), R.id.et_pwd, "abc12345");
        check.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(check::isFinishing, 10000));
        shadowOf(safe).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

        Activity bind = next(safe);
        String mail = newPhone() + "@mail.example";
        type(bind.getWindow().getDecorView(), R.id.et_mail, mail);
        bind.findViewById(R.id.tv_mail_send).performClick();
        assertTrue(await(() -> bind.findViewById(R.id.et_mail) == null || !bind.findViewById(R.id.et_mail).isShown(), 10000));
        post("/standin/mail/open", "email", mail, "code", lastCode(mail));
        assertEquals(mail, post("/usercenter/user/getEmailBindInfo.v.2.0",
                "access_token", ICityHttpOperation.getInstance().getAccessToken()).getJSONObject("data").getString("email"));
    }
}
