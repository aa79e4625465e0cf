package com.caldanor.comp_user_center.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.safecenter.changepwd.SafeCenterLoginActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.comp_user_center.settings.activity.WithdrawAccountActivity;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.icity.base.config.BaseConfig;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * 账户变更：短信改登录密码（第 21 项）、更换手机号（第 22 项）、设置钱包密码（第 23 项）、邮件找回钱包密码（第 24 项）、按密码注销（第 31 项）、按短信注销（第 32 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountChangeJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    /** 最上层（最后加入）的页面 */
    private static View top(FragmentActivity activity) {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    private static boolean loginWorks(String phone, String password) throws Exception {
        return "0000".equals(post("/usercenter/dazhou/custLogin", "mobilePhone", phone,
                "password", AESUtils.sm3Encrypt(password)).optString("code"));
    }

    /** 以当前会话查询服务端 */
    private static JSONObject asUser(String path) throws Exception {
        return post(path, "access_token", ICityHttpOperation.getInstance().getAccessToken());
    }

    /** 短信替身里给这个号码的验证码 */
    private static String smsFor(String phone) throws Exception {
        String[] code = new String[1];
        assertTrue(await(() -> {
            try {
                return (code[0] = lastCode(phone)) != null;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        return code[0];
    }

    @Test
    public void passwordIsChangedBySmsCode() throws Exception {
        String phone = loginThroughApp("abc12345");
        String registerCode = lastCode(phone);
        SafeCenterLoginActivity activity = Robolectric.buildActivity(SafeCenterLoginActivity.class).setup().get();
        top(activity).findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> !registerCode.equals(lastCode(phone)), 10000));

        PhoneVerifyCodeView boxes = top(activity).findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(lastCode(phone));
        assertTrue(await(() -> top(activity).findViewById(R.id.et_pwd) != null, 10000));
        type(top(activity), R.id.et_pwd, "newpass34");
        top(activity).findViewById(R.id.tv_commit).performClick();
        assertTrue(await(activity::isFinishing, 10000));
        assertTrue(loginWorks(phone, "newpass34"));
        assertFalse(loginWorks(phone, "abc12345"));
    }

    @Test
    public void phoneNumberIsChangedAfterThePasswordCheck() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        SafeCenterActivity activity = openSafeCentre(main);
        tap(activity.getWindow().getDecorView(), "更换手机号");
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("changePhone") != null, 10000));
        type(top(activity), R.id.et_pwd, "wrong999");
        top(activity).findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("ChangePhoneNext"));
        await(() -> false, BaseConfig.MIN_CLICK_DELAY_TIME);
        type(top(activity), R.id.et_pwd, "abc12345");
        top(activity).findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("ChangePhoneNext") != null, 10000));

        View next = activity.getSupportFragmentManager().findFragmentByTag("ChangePhoneNext").getView();
        String newPhone = newPhone();
        type(next, R.id.et_phone, newPhone);
        next.findViewById(R.id.et_obtaincode).performClick();
        type(next, R.id.et_verifycode, smsFor(newPhone));
        // the user reads the SMS before tapping again (the screen ignores quick second taps)
        await(() -> false, BaseConfig.MIN_CLICK_DELAY_TIME);
        next.findViewById(R.id.et_commit).performClick();
        assertTrue(await(() -> loginWorks(newPhone, "abc12345"), 10000));
        assertFalse(loginWorks(phone, "abc12345"));
    }

    @Test
    public void walletPasswordIsSetAfterThePhoneCheck() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        String registerCode = lastCode(phone);
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "设置钱包密码");
        Intent checkIntent = CityTestSupport.nextStarted(safe);
        Activity check = CityTestSupport.open(checkIntent);
        assertTrue(await(() -> !registerCode.equals(lastCode(phone)), 10000));
        PhoneVerifyCodeView boxes = check.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText("000000".equals(lastCode(phone)) ? "111111" : "000000");
        assertTrue(await(() -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(check.isFinishing());
        ((EditText) boxes.getChildAt(1)).setText(lastCode(phone));

        Intent setIntent = CityTestSupport.nextStarted(check);
        SafeCenterActivity set = (SafeCenterActivity) CityTestSupport.open(setIntent);
        ViewGroup form = (ViewGroup) top(set);
        ((EditText) form.getChildAt(0)).setText("135790");
        ((EditText) form.getChildAt(1)).setText("135790");
        form.getChildAt(2).performClick();
        assertTrue(await(set::isFinishing, 10000));
        shadowOf(check).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        shadowOf(safe).receiveResult(checkIntent, shadowOf(check).getResultCode(), null);
        assertEquals(safe.getString(R.string.user_center_setted), ((TextView) safe.findViewById(R.id.tv_wallet_pw)).getText().toString());
        assertTrue(asUser("/finance/wallet/getMyWallet").getJSONObject("data").optBoolean("hasWalletPassword"));
    }

    @Test
    public void forgottenWalletPasswordIsResetByMail() throws Exception {
        // 开通乘车码时要钱包密码，用户忘了：点“忘记密码？”，验证码发到绑定的邮箱，填验证码和新密码，确定
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        String token = ICityHttpOperation.getInstance().getAccessToken();
        // earlier the user bound a mailbox: the binding link mailed to it was opened
        String mail = phone + "@mail.example";
        post("/usercenter/user/sendEmailVerificationCode.v.2.0", "access_token", token, "email", mail, "type", "binding");
        post("/standin/mail/open", "email", mail, "code", lastCode(mail));
        // the 乘车码 page opens the bus code screen (its script's route), which asks for the wallet password
        Activity bus = com.caldanor.icity.buscode.BusCodeJobTest.busCodeAsksPassword(phone);
        tap(bus.getWindow().getDecorView(), "立即开通");
        Activity sheet = next(bus);
        tap(sheet.getWindow().getDecorView(), "忘记密码？");
        Activity forget = next(RuntimeEnvironment.getApplication());
        View root = forget.getWindow().getDecorView();
        tap(root, forget.getString(R.string.user_center_mail_send_code));
        assertTrue(await(() -> root.findViewById(R.id.et_mail_code) != null, 10000));
        typeKeys(root, R.id.et_mail_code, lastCode(mail));
        typeKeys(root, R.id.et_wallet_pwd, "246810");
        tap(root.findViewById(R.id.tv_mail_code_commit));
        assertTrue(await(forget::isFinishing, 10000));
        assertEquals("重置钱包密码成功", ShadowToast.getTextOfLatestToast());
        // the stand-in holds the new password: it passes as the old one
        String typed = AESUtils.walletEncrypt(com.caldanor.icity.base.util.EncryptUtil.base64Encode("246810".getBytes()));
        assertEquals("0000", post("/finance/wallet/setWalletPassword", "access_token", token,
                "oldPassword", typed, "newPassword", typed).optString("code"));
    }

    @Test
    public void accountIsCancelledWithThePassword() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        SafeCenterActivity safe = openSafeCentre(main);
        tap(safe.getWindow().getDecorView(), "注销账号");
        WithdrawAccountActivity activity = (WithdrawAccountActivity) next(safe);
        type(activity.getWindow().getDecorView(), R.id.et_pwd, "wrong999");
        activity.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(activity.getWindow().getDecorView(), R.id.et_pwd, "abc12345");
        activity.findViewById(R.id.tv_commit).performClick();
        PopupWindow[] confirm = new PopupWindow[1];
        assertTrue(await(() -> (confirm[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null, 10000));
        confirm[0].getContentView().findViewById(R.id.ok).performClick();
        assertTrue(await(activity::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(LoginUtil.getInstance().isLogin());
        assertFalse(loginWorks(phone, "abc12345"));
    }

    @Test
    public void accountIsCancelledWithAnSmsCode() throws Exception {
        String phone = loginThroughApp("abc12345");
        String registerCode = lastCode(phone);
        Intent intent = new Intent().putExtra("sendToNo", phone).putExtra("emsType", "cancellation");
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        assertTrue(await(() -> !registerCode.equals(lastCode(phone)), 10000));
        PhoneVerifyCodeView boxes = activity.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(lastCode(phone));
        assertTrue(await(() -> !LoginUtil.getInstance().isLogin(), 10000));
        assertNotEquals("0000", post("/usercenter/dazhou/custLogin", "mobilePhone", phone,
                "password", AESUtils.sm3Encrypt("abc12345")).optString("code"));
    }
}
