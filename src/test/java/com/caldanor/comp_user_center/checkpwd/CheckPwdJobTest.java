package com.caldanor.comp_user_center.checkpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定邮箱前验证登录密码：密码正确时带着绑定状态进入下一步
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CheckPwdJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ModulesTwoSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ModulesTwoSupport.stopServer();
    }

    @Test
    public void rightLoginPasswordLeadsToMailBinding() throws Exception {
        // This check sends the password as MD5; the account holds its password in that form.
        SpHelper.getInstance().clearPreferences();
        String phone = "13900009901";
        String pwd = EncryptUtil.md5("secret1");
        ModulesTwoSupport.post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        String code = ModulesTwoSupport.post("/standin/outbox", "to", phone).getJSONObject("data").getString("code");
        ModulesTwoSupport.post("/usercenter/dazhou/userRegister", "mobilePhone", phone, "verifyCode", code, "password", pwd);
        LoginUtil.getInstance().doLogin(ModulesTwoSupport.post("/usercenter/dazhou/custLogin", "mobilePhone", phone, "password", pwd));

        List<ModulesTwoSupport.Call> calls = new ArrayList<>();
        CheckPwdPresenterImpl presenter = new CheckPwdPresenterImpl(ModulesTwoSupport.recordingView(CheckPwdContract.CheckPwdView.class, calls));
        presenter.doVerifyForEmail(phone, "secret1");
        ModulesTwoSupport.Call call = ModulesTwoSupport.await(calls, "onVerify4Email");
        assertNotNull(call);
        assertEquals(true, call.args[0]);
        assertEquals("0", ((Bundle) call.args[2]).getString("isBinding"));
    }
}
