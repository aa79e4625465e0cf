package com.caldanor.comp_user_center.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.forgetpassword.activity.BossFindPasswordActivity;
import com.caldanor.comp_user_center.forgetpassword.activity.BossSetPasswordActivity;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.comp_user_center.withdraw.activity.WithDrawIDCardActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 企业账户：注册（第 15 项）、按统一社会信用代码登录（第 3 项）、找回密码（第 18 项）；
 * 法人姓名与身份证号注销（第 33 项，企业账户注册时即带实名）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CorporateJobsTest extends UserCenterTestSupport {
    private static final AtomicInteger CORP = new AtomicInteger(100);

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    /** 经注册页开一个企业账户，返回其信用代码（注册后已登录） */
    private static String registerCompany(String phone, String password) throws Exception {
        post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        LoginRegisterActivity host = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        host.jumpBossRegister(phone, lastCode(phone));
        assertTrue(await(() -> host.findViewById(R.id.et_company) != null, 2000));
        View root = host.getWindow().getDecorView();
        String corporateCode = "91511700MA62" + CORP.incrementAndGet() + "X";
        type(root, R.id.et_company, "达州示例科技有限公司");
        type(root, R.id.et_social_number, corporateCode);
        type(root, R.id.et_boss_name, "李四");
        type(root, R.id.et_boss_card_number, "511702199001011231");
        type(root, R.id.et_pwd_first, password);
        type(root, R.id.et_pwd_second, password);
        root.findViewById(R.id.agree_iv).performClick();
        root.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
        return corporateCode;
    }

    @Test
    public void registeredCompanyLogsInWithItsCode() throws Exception {
        String corporateCode = registerCompany(newPhone(), "corp1234");
        LoginUtil.getInstance().doLogOut("");

        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        tap(root, "法人登录");
        type(root, R.id.et_phone, corporateCode);
        type(root, R.id.et_pwd, "corp1234");
        root.findViewById(R.id.agree_iv).performClick();
        root.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> LoginUtil.getInstance().isLogin(), 10000));
    }

    @Test
    public void companyPasswordIsResetByTheLegalPhone() throws Exception {
        String phone = newPhone();
        String corporateCode = registerCompany(phone, "corp1234");
        LoginUtil.getInstance().doLogOut("");

        BossFindPasswordActivity find = Robolectric.buildActivity(BossFindPasswordActivity.class).setup().get();
        type(find.getWindow().getDecorView(), R.id.et_pwd, corporateCode);
        find.findViewById(R.id.tv_commit).performClick();
        ShadowActivity shadow = shadowOf(find);
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadow.getNextStartedActivity()) != null, 10000));

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, started[0]).setup().get();
        PhoneVerifyCodeView boxes = verify.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(lastCode(phone));
        assertTrue(await(verify::isFinishing, 10000));
        shadow.receiveResult(started[0], shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        Intent setPage = shadow.getNextStartedActivity();
        assertEquals(BossSetPasswordActivity.class.getName(), setPage.getComponent().getClassName());

        BossSetPasswordActivity set = Robolectric.buildActivity(BossSetPasswordActivity.class, setPage).setup().get();
        View root = set.getWindow().getDecorView();
        type(root, R.id.et_pwd, "corp5678");
        type(root, R.id.et_pwd_confirm, "corp5678");
        root.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> "0000".equals(post("/usercenter/dazhou/corporatelogin",
                "corporateCode", AESUtils.Encrypt(corporateCode, "AES_KEY_PLACEHOLDER"),
                "password", AESUtils.sm3Encrypt("corp5678")).optString("code")), 10000));
    }

    @Test
    public void accountIsCancelledWithNameAndIdCard() throws Exception {
        String phone = newPhone();
        registerCompany(phone, "corp1234");
        WithDrawIDCardActivity activity = Robolectric.buildActivity(WithDrawIDCardActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_card_name, "李四");
        type(root, R.id.et_card_no, "511702199001011231");
        root.findViewById(R.id.tv_ok).performClick();
        assertTrue(await(() -> !LoginUtil.getInstance().isLogin(), 10000));
        assertEquals("2008", post("/usercenter/dazhou/custLogin", "mobilePhone", phone,
                "password", AESUtils.sm3Encrypt("corp1234")).optString("code"));
    }
}
