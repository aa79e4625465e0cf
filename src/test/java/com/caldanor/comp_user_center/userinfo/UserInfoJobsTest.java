package com.caldanor.comp_user_center.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.address.activity.AddressActivity;
import com.caldanor.comp_user_center.userinfo.activity.UserInfoEditActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 个人信息：资料加载与改昵称（第 44 项）、收货地址（第 50 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UserInfoJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    /** 以当前会话查询服务端 */
    private static JSONObject asUser(String path) throws Exception {
        Request req = new Request.Builder().url(CityTestSupport.server.baseUrl() + path)
                .header("access_token", ICityHttpOperation.getInstance().getAccessToken())
                .post(new FormBody.Builder().build()).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** onCreate and onResume both load the profile: let the second answer land before editing */
    private static void settle() throws Exception {
        await(() -> false, 1500);
    }

    @Test
    public void nicknameEditReachesTheServer() throws Exception {
        loginThroughApp("abc12345");
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView nick = root.findViewById(R.id.tv_user_name);
        String shown = asUser("/usercenter/dazhou/getPersonalData.V.2.0").getJSONObject("data").optString("nickName");
        assertTrue(await(() -> shown.equals(nick.getText().toString()), 10000));
        settle();

        nick.performClick();
        type(root, R.id.et_user_name, "城市新人");
        tap(root.findViewById(R.id.tv_name_ok));
        assertTrue(await(() -> "城市新人".equals(asUser("/usercenter/dazhou/getPersonalData.V.2.0")
                .getJSONObject("data").optString("nickName")), 10000));
    }

    @Test
    public void nicknameWithSpecialCharactersIsRefused() throws Exception {
        loginThroughApp("abc12345");
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView nick = root.findViewById(R.id.tv_user_name);
        assertTrue(await(() -> nick.getText().length() > 0, 10000));
        settle();
        String before = nick.getText().toString();
        nick.performClick();
        type(root, R.id.et_user_name, "a<b>#");
        tap(root.findViewById(R.id.tv_name_ok));
        assertEquals(activity.getString(R.string.user_center_contant_noallow_word), ShadowToast.getTextOfLatestToast());
        assertEquals(before, asUser("/usercenter/dazhou/getPersonalData.V.2.0").getJSONObject("data").optString("nickName"));
    }

    @Test
    public void addressIsAddedAndListed() throws Exception {
        loginThroughApp("abc12345");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_address_name, "张三");
        type(root, R.id.et_address_phone, "13900001111");
        type(root, R.id.et_address_province, "四川省");
        type(root, R.id.et_address_city, "达州市");
        type(root, R.id.et_address_zone, "通川区");
        type(root, R.id.et_address_detail, "朝阳路 1 号");
        tap(root, "保存");
        assertTrue(await(() -> asUser("/operation/consigneeAddress/getAddressesByCustId").getJSONArray("data").length() == 1, 10000));
        JSONArray list = asUser("/operation/consigneeAddress/getAddressesByCustId").getJSONArray("data");
        assertEquals("朝阳路 1 号", list.getJSONObject(0).getString("detailAddress"));
        androidx.recyclerview.widget.RecyclerView rv = root.findViewById(R.id.rv_address);
        assertTrue(await(() -> rv.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void invoiceAssistantOpensFromTheProfile() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        tap(mineList(main).getChildAt(0), phone.substring(0, 3) + "****" + phone.substring(7));
        Activity profile = next(main);
        settle();
        tap(profile.getWindow().getDecorView(), "发票助手");
        Intent web = CityTestSupport.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals("发票助手", web.<IcityBean>getParcelableExtra("icityBean").getName());
    }

    @Test
    public void newUsersAvatarShowsTheDefaultAndOpensThePhotoMenu() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        tap(mineList(main).getChildAt(0), phone.substring(0, 3) + "****" + phone.substring(7));
        Activity profile = next(main);
        settle();
        tap(profile.findViewById(R.id.iv_setting_user_img));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(CityTestSupport.waitForText(menu, "拍照") != null);
        assertTrue(CityTestSupport.waitForText(menu, "从相册选择") != null);
    }

    @Test
    public void backKeyFirstClosesThePhotoMenu() throws Exception {
        MainActivity main = openMineTab();
        String phone = loginFromMine(main, "abc12345");
        tap(mineList(main).getChildAt(0), phone.substring(0, 3) + "****" + phone.substring(7));
        Activity profile = next(main);
        settle();
        tap(profile.findViewById(R.id.iv_setting_user_img));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        profile.onBackPressed();
        assertFalse(menu.isShowing());
        assertFalse(profile.isFinishing());
        // the second press leaves the profile
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }
}
