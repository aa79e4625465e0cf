package com.caldanor.icity.buscode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.standin.server.CityServer;
import com.garbenor.sdk.app.HostWrapper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shared by the city tests: the stand-in city server (with its bus-code socket), a fresh logged-in account, and
 * MVP views that record each call the presenter makes.
 */
public final class CityTestSupport {
    private static final AtomicInteger PHONE = new AtomicInteger(8100);
    public static CityServer server;

    private CityTestSupport() {
    }

    public static void startServer() throws Exception {
        server = CityServer.start(0, 0);
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, server.baseUrl());
    }

    public static void stopServer() {
        server.stop();
        System.clearProperty(ICityHttpOperation.SERVER_PROPERTY);
    }

    /** Class rule: the stand-in city server for all cases of a class. */
    public static TestRule serverRule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    /** Rule: the runtime wrapper and host are process singletons; each case builds a new Application, so it gets new ones. */
    public static TestRule releaseHostRule() {
        return new ExternalResource() {
            @Override
            protected void after() {
                ReflectionHelpers.setStaticField(HostWrapper.class, "sInstance", null);
                ReflectionHelpers.setStaticField(com.garbenor.core.XApplication.class, "sInstance", null);
            }
        };
    }

    public static JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Registers and logs in a new account; returns its phone number. */
    public static String loginNewAccount() throws Exception {
        SpHelper.getInstance().clearPreferences();
        String phone = "1390000" + PHONE.incrementAndGet();
        post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        String code = post("/standin/outbox", "to", phone).getJSONObject("data").getString("code");
        // the app sends the password "pw" as its sm3 digest
        String digest = AESUtils.sm3Encrypt("pw");
        post("/usercenter/dazhou/userRegister", "mobilePhone", phone, "verifyCode", code, "password", digest, "deviceToken", "t");
        LoginUtil.getInstance().doLogin(post("/usercenter/dazhou/custLogin", "mobilePhone", phone, "password", digest));
        return phone;
    }

    /** One recorded view call: the method name and its arguments. */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }
    }

    /** A view of the given contract type whose calls land in {@code calls}. */
    @SuppressWarnings("unchecked")
    public static <V> V recordingView(Class<V> type, List<Call> calls) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "view";
            }
            synchronized (calls) {
                calls.add(new Call(m.getName(), args));
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /** Runs the main looper until the view got a call of that name; returns it or null after 20 s. */
    public static Call await(List<Call> calls, String method) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Call c : new ArrayList<>(calls)) {
                    if (c.method.equals(method)) return c;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return await(condition, 10000);
    }

    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for {@code ms} milliseconds. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Starts the app from its launcher as a new user does (privacy agreed, guide skipped); returns the main screen. */
    public static android.app.Activity startToMain() throws Exception {
        android.app.Activity splash = org.robolectric.Robolectric.buildActivity(
                com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity.class).setup().get();
        android.content.Intent privacyIntent = nextStarted(splash);
        android.app.Activity privacy = open(privacyIntent);
        privacy.findViewById(com.caldanor.icity.dazhousc.R.id.tv_privacy_agree).performClick();
        shadowOf(splash).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        android.app.Activity next = open(nextStarted(splash));
        if (next.findViewById(com.caldanor.icity.dazhousc.R.id.tv_guide_skip) != null) {
            next.findViewById(com.caldanor.icity.dazhousc.R.id.tv_guide_skip).performClick();
            next = open(nextStarted(next));
        }
        return next;
    }

    /** On the main screen the user taps the shown, worded tile of a web app; returns its web screen. */
    public static com.caldanor.icity.busiweb.WebviewActivity openWebApp(android.app.Activity main, String name) throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        com.caldanor.comp_user_center.UserCenterTestSupport.tap(main.getWindow().getDecorView(), name);
        return (com.caldanor.icity.busiweb.WebviewActivity) open(nextStarted(main.getApplication()));
    }

    /** Starts the activity an ARouter path leads to, as the app navigates to it. */
    public static android.app.Activity open(String path, android.os.Bundle extras) throws Exception {
        // ARouter starts screens from the Application it was first set up with; each Robolectric
        // case has a new one, so point the router at this case's.
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", org.robolectric.RuntimeEnvironment.getApplication());
        com.alibaba.android.arouter.facade.Postcard postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path);
        if (extras != null) postcard.with(extras);
        postcard.navigation();
        return open(nextStarted(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    /** Builds the activity an intent names and lets its first requests answer. */
    public static android.app.Activity open(android.content.Intent intent) throws Exception {
        Class<? extends android.app.Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        idleFor(200);
        return activity;
    }

    /** The next activity the context started, waiting up to 40 s for it. */
    public static android.content.Intent nextStarted(android.content.Context context) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            android.content.Intent intent = context instanceof android.app.Activity
                    ? shadowOf((android.app.Activity) context).getNextStartedActivity()
                    : shadowOf((android.app.Application) context).getNextStartedActivity();
            // the system's permission dialog is not one of the app's screens
            if (intent != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return intent;
            if (intent == null) Thread.sleep(20);
        }
        throw new AssertionError("nothing started by " + context);
    }

    /** A finger on the window, from the middle of {@code on}, moved by dx, dy in ten steps and lifted (0, 0: a tap). */
    public static void drag(android.view.View on, float dx, float dy) throws InterruptedException {
        int[] at = new int[2];
        on.getLocationInWindow(at);
        float x = at[0] + on.getWidth() / 2f, y = at[1] + on.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View window = on.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idleFor(300);
    }

    /** Runs the main looper until the view tree holds a TextView with that text; returns it or null after 20 s. */
    public static android.widget.TextView waitForText(android.view.View root, String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            android.widget.TextView found = findText(root, text);
            if (found != null) return found;
            Thread.sleep(20);
        }
        return null;
    }

    private static android.widget.TextView findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView t = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
