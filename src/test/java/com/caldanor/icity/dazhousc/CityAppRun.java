package com.caldanor.icity.dazhousc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.standin.server.CityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 在 Robolectric 里从清单的 Application 与启动页运行城市应用（城市服务替身在本机），
 * 依次打印每个页面：闪屏 → 隐私政策（同意）→ 引导页（跳过）→ 首页及各底部标签。
 * 运行：mvn test -Dtest=CityAppRun（见 README）
 */
@RunWith(RobolectricTestRunner.class)
public class CityAppRun {

    static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Intent next(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no next screen from " + activity.getClass().getSimpleName());
    }

    static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        dump(activity.getWindow().getDecorView(), "");
    }

    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + " ");
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        idleFor(300);
        print(activity);
        return activity;
    }

    @Test
    public void run() throws Exception {
        CityServer server = CityServer.start(0);
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, server.baseUrl());
        try {
            Activity splash = Robolectric.buildActivity(
                    com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity.class).setup().get();
            print(splash);
            Intent privacyIntent = next(splash);
            Activity privacy = open(privacyIntent);
            System.out.println(">> 同意");
            privacy.findViewById(R.id.tv_privacy_agree).performClick();
            shadowOf(splash).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
            Activity after = open(next(splash));
            if (!(after instanceof MainActivity)) {
                System.out.println(">> 跳过");
                after.findViewById(R.id.tv_guide_skip).performClick();
                after = open(next(after));
            }
            int[] tabs = {R.id.video_tab, R.id.code_tab, R.id.service_tab, R.id.mine_tab, R.id.home_tab};
            for (int tab : tabs) {
                idleFor(1100);
                View tabView = after.findViewById(tab);
                System.out.println(">> 标签 " + after.getResources().getResourceEntryName(tab));
                try {
                    tabView.performClick();
                    idleFor(300);
                    print(after);
                } catch (NullPointerException e) {
                    // 该标签的页面模块不在本次构建里
                    System.out.println("   (该标签页不在本次构建中: " + e.getMessage() + ")");
                }
            }
        } finally {
            server.stop();
            System.clearProperty(ICityHttpOperation.SERVER_PROPERTY);
        }
    }
}
