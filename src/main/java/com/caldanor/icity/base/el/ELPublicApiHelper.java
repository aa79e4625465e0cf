package com.caldanor.icity.base.el;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 模块公开接口的登记处：模块的 presenter 创建时登记，其他模块按接口类型取用
 */
public class ELPublicApiHelper {

    private static final Map<Class<? extends ElModuleApi>, WeakReference<ElModuleApi>> APIS = new HashMap<>();

    public static synchronized void register(Map<Class<? extends ElModuleApi>, ElModuleApi> apis) {
        if (apis == null) {
            return;
        }
        for (Map.Entry<Class<? extends ElModuleApi>, ElModuleApi> e : apis.entrySet()) {
            APIS.put(e.getKey(), new WeakReference<>(e.getValue()));
        }
    }

    public static synchronized void unregister(ElModuleApi api) {
        APIS.values().removeIf(ref -> ref.get() == null || ref.get() == api);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends ElModuleApi> T getModuleApi(Class<T> clazz) {
        WeakReference<ElModuleApi> ref = APIS.get(clazz);
        return ref == null ? null : (T) ref.get();
    }
}
