package com.caldanor.icity.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 基础 Application：初始化 MMKV 与路由，然后依次驱动 init（主线程）、initWorkThread（工作线程）
 * 和 initDelayWorkThread（工作线程，延后执行），子类在这三个钩子里加入各自的初始化。
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /**
     * initDelayWorkThread 相对启动的延后时间
     */
    static final long DELAY_WORK_MS = 2000;

    public static BaseApplication instance;

    private static WeakReference<AppCompatActivity> sCurrentActivity;

    /**
     * 路由编译期生成的各类注册表（arouter-compiler，模块名 app）
     */
    static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
    };

    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "icity-init");
        t.setDaemon(true);
        return t;
    });
    private volatile Future<?> workFuture;
    private volatile Future<?> delayFuture;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        initRouter();
        init();
        workFuture = workExecutor.submit(this::initWorkThread);
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> delayFuture = workExecutor.submit(this::initDelayWorkThread), DELAY_WORK_MS);
    }

    /**
     * 主线程初始化
     */
    public void init() {
        LogProxy.d(TAG, "init");
    }

    /**
     * 工作线程初始化
     */
    public void initWorkThread() {
        LogProxy.d(TAG, "initWorkThread");
    }

    /**
     * 延后的工作线程初始化
     */
    public void initDelayWorkThread() {
        LogProxy.d(TAG, "initDelayWorkThread");
    }

    /**
     * 等待 initWorkThread 完成
     */
    public void awaitWorkThread() throws Exception {
        if (workFuture != null) {
            workFuture.get();
        }
    }

    /**
     * ARouter 的 dex 扫描只在设备上可用：先把编译期生成的注册表写进它的缓存，再初始化，
     * 这样 ARouter 从缓存里加载这些表。
     */
    private void initRouter() {
        try {
            Set<String> tables = new HashSet<>();
            for (String name : ROUTE_TABLES) {
                try {
                    Class.forName(name);
                    tables.add(name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPreferences sp = getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE);
            sp.edit().putStringSet("ROUTER_MAP", tables)
                    .putString("LAST_VERSION_NAME", String.valueOf(info.versionName))
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
            ARouter.init(this);
            FragmentRoutes.register();
        } catch (Exception e) {
            LogProxy.e(TAG, "initRouter", e);
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static SpHelper getmSpHelper() {
        return SpHelper.getInstance();
    }

    public static UserInfoBean getUserInfo() {
        return SpHelper.getInstance().getUserInfoBean();
    }

    /**
     * 当前登记的 Activity；没有登记时取生命周期监听里最上层的 Activity。
     */
    public static Activity getTopActivity() {
        Activity current = getCurrentAppCompatActivity();
        return current != null ? current : ActivityLifecycleListener.getInstance().getTopActivity();
    }

    public static AppCompatActivity getCurrentAppCompatActivity() {
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    public void setCurrentAppCompatActivity(AppCompatActivity activity) {
        sCurrentActivity = activity == null ? null : new WeakReference<>(activity);
    }
}
