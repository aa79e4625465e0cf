package com.caldanor.comp_user_center.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.comp_user_center.settings.activity.SettingNewActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 设置：列表按登录状态取自 setting.json（第 34 项）、退出登录（第 35 项）、切换城市
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingsJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    @Test
    public void guestsSeeFewerEntriesThanUsers() throws Exception {
        SettingNewActivity guest = Robolectric.buildActivity(SettingNewActivity.class).setup().get();
        int guestRows = ((RecyclerView) guest.findViewById(R.id.rv_setting_content)).getAdapter().getItemCount();
        loginThroughApp("abc12345");
        SettingNewActivity user = Robolectric.buildActivity(SettingNewActivity.class).setup().get();
        int userRows = ((RecyclerView) user.findViewById(R.id.rv_setting_content)).getAdapter().getItemCount();
        assertTrue(guestRows > 0);
        assertEquals(guestRows + 1, userRows);
    }

    @Test
    public void cityChooserListsTheOpenCitiesAndAPickBecomesTheCurrentCity() throws Exception {
        // 我的 → 设置 → 切换城市：列出开通的城市；点通川区，它成为当前城市，选择页关闭
        Activity settings = openSettings(openMineTab());
        tapRow(settings, "切换城市");
        Activity chooser = next(RuntimeEnvironment.getApplication());
        View root = chooser.getWindow().getDecorView();
        assertTrue(CityTestSupport.waitForText(root, "达州市") != null);
        CityTestSupport.waitForText(root, "通川区").performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("511702", BaseApplication.getUserInfo().getCityCode());
        assertEquals("通川区", BaseApplication.getUserInfo().getCityName());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        loginThroughApp("abc12345");
        String token = ICityHttpOperation.getInstance().getAccessToken();
        Intent intent = new Intent().putExtra("logout", true);
        SettingNewActivity activity = Robolectric.buildActivity(SettingNewActivity.class, intent).setup().get();
        Field f = SettingNewActivity.class.getDeclaredField("clearpoupWindows");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(activity);
        View ok = popup.getContentView().findViewById(R.id.tv_clear_ok);
        ok.performClick();
        assertTrue(await(() -> !LoginUtil.getInstance().isLogin(), 10000));
        // the old token no longer belongs to a user
        assertEquals("0003", post("/usercenter/dazhou/getPersonalData.V.2.0", "access_token", token).optString("code"));
    }

    @Test
    public void hiddenEnvironmentSwitchPointsTheAppAtTheTypedAddress() throws Exception {
        Activity settings = openSettings(openMineTab());
        tap(settings.getWindow().getDecorView(), "切换环境");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String typed = "http://localhost:" + CityTestSupport.server.port();
        type(popup, R.id.et_common, typed);
        popup.findViewById(R.id.rv_test2_environment).performClick();
        // once the app has restarted, every city address goes to the saved one
        assertEquals(typed + "/usercenter/x", ICityHttpOperation.resolveUrl("https://app.example:8443/usercenter/x"));
        SpHelper.getInstance().clearPreferences();
    }

    @Test
    public void loginPasswordMustBeSixDigitsThatAreNeitherSameNorConsecutive() throws Exception {
        // 设置登录密码（/user/GetVerifyActivity）：短信验证后，提示的规则就是检查的规则
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        ARouter.getInstance().build("/user/GetVerifyActivity").navigation(RuntimeEnvironment.getApplication());
        Activity getVerify = next(RuntimeEnvironment.getApplication());
        String phone = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        String registerCode = lastCode(phone);
        tap(getVerify.findViewById(R.id.tv_commit));
        Activity verify = next(getVerify);
        String[] code = new String[1];
        assertTrue(await(() -> {
            try {
                return !(code[0] = lastCode(phone)).equals(registerCode);
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // what the user reads off the SMS, typed into the code boxes
        PhoneVerifyCodeView boxes = verify.findViewById(R.id.verify_code);
        ((EditText) boxes.getChildAt(1)).setText(code[0]);
        Activity set = next(verify);
        View root = set.getWindow().getDecorView();
        View ok = root.findViewById(R.id.et_commit);
        typeKeys(root, R.id.et_pwd, "New98765");
        assertTrue(ok.isEnabled());
        tap(root, "确定");
        assertEquals("密码需为6位数字，不能是相同或连续的数字", ShadowToast.getTextOfLatestToast());
        // the user reads the message and types again
        typeKeys(root, R.id.et_pwd, "583920");
        assertTrue(ok.isEnabled());
        tap(root, "确定");
        String token = ICityHttpOperation.getInstance().getAccessToken();
        assertTrue(await(() -> post("/usercenter/dazhou/checkPassword", "access_token", token,
                "password", AESUtils.sm3Encrypt("583920")).optBoolean("data"), 10000));
    }
}
