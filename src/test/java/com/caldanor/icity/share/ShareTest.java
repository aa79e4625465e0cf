package com.caldanor.icity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.caldanor.icity.base.app.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 分享面板：发到所选平台的应用并把结果交给页面；没装该应用时只提示
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ShareTest {
    private JSONObject record;
    private String state;

    private AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.caldanor.icity.base.R.style.icity_AppTheme);
        AppCompatActivity activity = controller.setup().get();
        BaseApplication.getInstance().setCurrentAppCompatActivity(activity);
        return activity;
    }

    private SharePopWindows sheet(AppCompatActivity activity) {
        ShareBean bean = new ShareBean();
        bean.setId("7");
        bean.setType("news");
        bean.setTitle("公交线路调整");
        bean.setContent("5路");
        bean.setDescription("交通局");
        bean.setShareUrl("https://www.share-portal.example:8443/icity/apps/news/newsShare.html?id=7");
        SharePopWindows sheet = new SharePopWindows(activity, bean);
        sheet.setOnSharedListener((r, s) -> {
            record = r;
            state = s;
        });
        return sheet;
    }

    @Test
    public void momentsShareSendsTheCardToWeChat() throws Exception {
        AppCompatActivity activity = host();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        sheet(activity).getContentView().findViewById(R.id.detail_share_wx_ll).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // 朋友圈的卡片文字：标题--内容--描述，链接在后
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("公交线路调整--5路--交通局"));
        assertTrue(text, text.endsWith("newsShare.html?id=7"));
        assertEquals(SharedUtil.SUCCESS_STATE, state);
        assertEquals("1", record.getString("shareGoal"));
        assertEquals("7", record.getString("contentId"));
    }

    @Test
    public void weChatFriendCardIsTitledByTheNewsTitle() {
        AppCompatActivity activity = host();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        sheet(activity).getContentView().findViewById(R.id.detail_share_wx_friends_ll).performClick();

        // 好友卡片：标题（标题--内容）在上，描述在下
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("公交线路调整--5路\n交通局\n"));
    }

    @Test
    public void platformAppMissingOnlyShowsAHint() {
        AppCompatActivity activity = host();
        sheet(activity).getContentView().findViewById(R.id.detail_share_qq_friends_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_no_installed), ShadowToast.getTextOfLatestToast());
        assertNull(state);
    }
}
