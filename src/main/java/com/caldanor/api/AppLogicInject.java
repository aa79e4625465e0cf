package com.caldanor.api;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨业务层初始化：按类名创建各业务模块的 BaseAppLogic，并在应用启动的各个阶段依次回调。
 * 不在本次构建中的模块（类不存在）直接跳过。
 */
public class AppLogicInject {
    private static final String TAG = "AppLogicInject";

    /**
     * 业务模块的 BaseAppLogic 类名，按初始化顺序排列。
     */
    static final String[] LOGIC_CLASSES = {
            "com.caldanor.icity.share.IcityShareApplication",
            "com.caldanor.icity.feedback.core.FeedBaclApplogic",
            "com.caldanor.icity.watch.core.WatchApplogic",
            "com.caldanor.icity.odf.ODFApplogic",
            "com.caldanor.icity.essc.EsscApplication",
            "com.caldanor.icity.ihealth.app.IHealthApplication",
            "com.caldanor.icity.chain.QualityChainApplication",
            "com.caldanor.icity.comp_livevideo.view.SDKInitApplogic",
    };

    private static final List<BaseAppLogic> sLogics = new ArrayList<>();
    private static Application sApplication;

    public static synchronized void inject(Application application) {
        sApplication = application;
        sLogics.clear();
        for (String name : LOGIC_CLASSES) {
            try {
                Class<?> clazz = Class.forName(name);
                if (BaseAppLogic.class.isAssignableFrom(clazz)) {
                    BaseAppLogic logic = (BaseAppLogic) clazz.getDeclaredConstructor().newInstance();
                    logic.setApplication(application);
                    sLogics.add(logic);
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "skip absent logic " + name);
            } catch (Exception e) {
                Log.w(TAG, "cannot create " + name, e);
            }
        }
    }

    public static List<BaseAppLogic> getLogics() {
        return new ArrayList<>(sLogics);
    }

    public static void onCreate() {
        for (BaseAppLogic logic : getLogics()) {
            logic.onCreate();
        }
    }

    public static void inWorkThread() {
        for (BaseAppLogic logic : getLogics()) {
            try {
                logic.initWorkThread();
            } catch (Throwable e) {
                Log.w(TAG, "initWorkThread " + logic.getClass().getName(), e);
            }
        }
    }

    public static void initDelayWorkThread() {
        for (BaseAppLogic logic : getLogics()) {
            try {
                logic.initDelayWorkThread();
            } catch (Throwable e) {
                Log.w(TAG, "initDelayWorkThread " + logic.getClass().getName(), e);
            }
        }
    }
}
