package com.caldanor.icity.base.app;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.util.LogProxy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment 的路由表。ARouter 1.5.2 的注解处理器不认 androidx 的 Fragment，
 * 这些路由在启动时按类名登记；本次构建中没有的类跳过。
 */
public class FragmentRoutes {
    private static final String TAG = "FragmentRoutes";

    /**
     * 路径 → Fragment 类名
     */
    static final String[][] ROUTES = {
            {"/home/HomeFragment", "com.caldanor.busi_home.HomePageFragment"},
            {"/health/CodeFragment", "com.caldanor.icity.buscode.view.CodeFragment"},
            {"/health/BusCodeFragment", "com.caldanor.icity.buscode.view.BusCodeFragment"},
            {"/health/FailureFragment", "com.caldanor.icity.buscode.view.FailureFragment"},
            {"/health/DZCodeFragment", "com.caldanor.icity.buscode.view.DZCodeFragment"},
            {"/business/service", "com.caldanor.icity.busi_msb_banshi.DZNewServiceFragment"},
            {"/business/business", "com.caldanor.icity.busi_msb_banshi.MsbBusinessFragment"},
            {"/web/WebFragment", "com.caldanor.icity.busiweb.WebviewFragment"},
            {"/web/NMGWebviewFragment", "com.caldanor.icity.busiweb.NMGWebviewFragment"},
            {"/empty/EmptyFragment", "com.caldanor.icity.dazhousc.modules.main.view.EmptyHomeFragment"},
            {"/circum/CircumFragment", "com.caldanor.icity.map.busi.CircumFragment"},
            {"/message/MessageFragment", "com.caldanor.icity.message.view.MessageFragment"},
            {"/mine/MineFragment", "com.caldanor.comp_user_center.mine.MineFragment"},
            {"/news/NewsFragment", "com.caldanor.icity.news.view.NewsFragment"},
            {"/square/SquareFragment", "com.caldanor.icity.square.view.SquareFragment"},
    };

    /**
     * ARouter 只给 android.app / support 的 Fragment 设参数：导航前记下路由参数，由 BaseFragment 的构造接上
     */
    private static final ThreadLocal<Object[]> ROUTED = new ThreadLocal<>();

    static void onNavigate(Postcard postcard) {
        ROUTED.remove();
        for (String[] route : ROUTES) {
            if (route[0].equals(postcard.getPath())) {
                ROUTED.set(new Object[]{route[1], postcard.getExtras()});
                return;
            }
        }
    }

    public static Bundle takeRoutedArguments(Class<?> clazz) {
        Object[] routed = ROUTED.get();
        if (routed == null || !routed[0].equals(clazz.getName())) {
            return null;
        }
        ROUTED.remove();
        return (Bundle) routed[1];
    }

    static String groupOf(String path) {
        return path.substring(1, path.indexOf('/', 1));
    }

    /**
     * 登记到 ARouter（须在 ARouter.init 之后）；返回登记的条数
     */
    public static int register() {
        Map<String, Map<String, RouteMeta>> groups = new LinkedHashMap<>();
        for (String[] route : ROUTES) {
            Class<?> clazz;
            try {
                clazz = Class.forName(route[1]);
            } catch (ClassNotFoundException | LinkageError e) {
                LogProxy.d(TAG, "skip absent " + route[1]);
                continue;
            }
            String group = groupOf(route[0]);
            Map<String, RouteMeta> metas = groups.get(group);
            if (metas == null) {
                metas = new LinkedHashMap<>();
                groups.put(group, metas);
            }
            metas.put(route[0], RouteMeta.build(RouteType.FRAGMENT, clazz, route[0], group, -1, Integer.MIN_VALUE));
        }
        int count = 0;
        for (Map<String, RouteMeta> metas : groups.values()) {
            IRouteGroup group = atlas -> atlas.putAll(metas);
            if (ARouter.getInstance().addRouteGroup(group)) {
                count += metas.size();
            }
        }
        return count;
    }
}
