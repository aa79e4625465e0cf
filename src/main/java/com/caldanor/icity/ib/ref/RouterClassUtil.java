package com.caldanor.icity.ib.ref;

import com.caldanor.icity.base.util.LogProxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按名字调用不一定在本次构建里的模块：routerV 登记模块类的实例，callMethodInModule 反射调用它的方法
 */
public class RouterClassUtil {
    private static final String TAG = "RouterClassUtil";
    private static final RouterClassUtil INSTANCE = new RouterClassUtil();

    private final Map<String, Object> modules = new HashMap<>();

    public static RouterClassUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 以 key 登记 clazz 的一个实例（无参构造）
     */
    public synchronized Object routerV(String key, Class<?> clazz) {
        Object module = modules.get(key);
        if (module != null && clazz.isInstance(module)) {
            return module;
        }
        try {
            module = clazz.getDeclaredConstructor().newInstance();
            modules.put(key, module);
            return module;
        } catch (Exception e) {
            LogProxy.w(TAG, "routerV " + clazz.getName(), e);
            return null;
        }
    }

    public Object callMethodInModule(String key, String className, String methodName) {
        return callMethodInModule(key, className, methodName, null);
    }

    /**
     * 调用 key 登记的实例（没有时按类名创建并登记）上的方法
     */
    public Object callMethodInModule(String key, String className, String methodName, List<BaseObjectParameterBean> params) {
        try {
            Object module;
            synchronized (this) {
                module = modules.get(key);
            }
            if (module == null) {
                module = routerV(key, Class.forName(className));
                if (module == null) {
                    return null;
                }
            }
            int n = params == null ? 0 : params.size();
            Class<?>[] types = new Class<?>[n];
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) {
                types[i] = params.get(i).getType();
                args[i] = params.get(i).getValue();
            }
            Method method = module.getClass().getMethod(methodName, types);
            return method.invoke(module, args);
        } catch (Exception e) {
            LogProxy.w(TAG, "callMethodInModule " + className + "." + methodName, e);
            return null;
        }
    }
}
