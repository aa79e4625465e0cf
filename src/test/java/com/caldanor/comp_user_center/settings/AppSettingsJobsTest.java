package com.caldanor.comp_user_center.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.settings.activity.AboutActivity;
import com.caldanor.comp_user_center.settings.activity.NoticeMsgActivity;
import com.caldanor.comp_user_center.settings.activity.SettingNewActivity;
import com.caldanor.comp_user_center.settings.activity.VersionSpecificationActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置：清除缓存（第 36 项）、推送开关（第 38 项）、检查更新（第 40 项）、版本说明（第 41 项）、关于页的邮箱与网站
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppSettingsJobsTest extends UserCenterTestSupport {

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        SettingNewActivity activity = Robolectric.buildActivity(SettingNewActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_setting_content);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View clearRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("清除缓存".equals(((TextView) row.findViewById(R.id.tv_setting_name)).getText().toString())) clearRow = row;
        }
        clearRow.performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tv_clear_ok).performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void pushSwitchStopsAndResumesPush() {
        NoticeMsgActivity activity = Robolectric.buildActivity(NoticeMsgActivity.class).setup().get();
        ToggleButton receive = activity.findViewById(R.id.tb_setting_notification);
        receive.setChecked(false);
        assertTrue(JPushInterface.isPushStopped(activity));
        assertFalse(SpHelper.getInstance().readBooleanPreferences("isReceivePush", true));
        receive.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(activity));
    }

    @Test
    public void updateCheckFindsTheInstalledBuildCurrent() throws Exception {
        // the start's version check had found a newer build online
        SpHelper.getInstance().writeToPreferences(SpHelper.EXIST_NEW_VERSION_APP_ONLINE, true);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_about_check_update_new_tip).getVisibility());
        TextView check = activity.findViewById(R.id.include_item_check_version_update);
        assertTrue(check.isShown() && check.getHeight() > 0);
        assertEquals("检查更新", check.getText().toString());
        check.performClick();
        // the server's build is the installed one
        assertTrue(await(() -> !SpHelper.getInstance().readBooleanPreferences(SpHelper.EXIST_NEW_VERSION_APP_ONLINE, true), 10000));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void versionNotesShowTheServerNote() throws Exception {
        String note = post("/icityapp/mobileAppVersion/getVersionInfo").getJSONObject("data").getString("note");
        VersionSpecificationActivity activity = Robolectric.buildActivity(VersionSpecificationActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.tv_version_specification_content);
        assertTrue(await(() -> note.equals(content.getText().toString()), 10000));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aboutContactsOpenTheMailChooserAndTheSite() throws Exception {
        // the phone has a mail app and a browser
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        ComponentName browser = new ComponentName("web.app", "web.app.Browse");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter browse = new IntentFilter(Intent.ACTION_VIEW);
        browse.addCategory(Intent.CATEGORY_DEFAULT);
        browse.addDataScheme("https");
        apps.addActivityIfNotPresent(mail);
        apps.addIntentFilterForActivity(mail, send);
        apps.addActivityIfNotPresent(browser);
        apps.addIntentFilterForActivity(browser, browse);

        // from the start: 我的 → 设置 → 关于 (the last row, below the fold)
        Activity settings = openSettings(openMineTab());
        RecyclerView rows = settings.findViewById(R.id.rv_setting_content);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        tapRow(settings, "关于");
        Activity about = next(settings);
        View root = about.getWindow().getDecorView();
        // the download row's title and its value stand apart
        TextView title = about.findViewById(R.id.include_item_wifi_control).findViewById(R.id.tv_setting_title);
        TextView mode = about.findViewById(R.id.tv_setting_verify_name);
        assertEquals("WLAN 下自动下载城市服务新版本", title.getText().toString());
        assertEquals("仅 WLAN", mode.getText().toString());
        assertTrue(mode.getLeft() - title.getLeft() - title.getLayout().getLineWidth(0) > title.getTextSize());

        tap(root, "客服邮箱");
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("service@city-app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(root, "官方网站");
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.city-app.example", site.getDataString());
    }
}
