/*
 * Creates home-page modules by reflection and caches them in a static map keyed by string.
 * Repeated requests with the same key return the same instance until clearModuleByType empties the
 * map.
 */
package com.caldanor.icity.older;

import android.util.ArrayMap;

import com.caldanor.icity.older.module.BaseModule;
import com.caldanor.icity.older.view.ElderHomeFragment;

import java.lang.reflect.Constructor;

public class HomeFactory {
    private static final ArrayMap<String, BaseModule> moduleMap = new ArrayMap<>();

    private static <T extends BaseModule> T createModule(ElderHomeFragment module, Class<T> clazz) {
        T result;
        try {
            // Needs a public constructor whose single parameter type is exactly the runtime class
            // of the passed fragment. Any lookup or instantiation failure is rethrown as an
            // unchecked exception.
            Constructor<T> constructor = clazz.getConstructor(module.getClass());
            result = constructor.newInstance(module);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException("create module failed." + e.toString());
        }
        return result;
    }

    /**
     * 根据传入的类型获取预设的子模块或其缓存
     * @param module    模块所属的 ElderHomeFragment，用于模块的创建
     * @param moduleKey 模块的Key
     * @param clazz 模块的Class类
     * @param <T> 模块类型
     * @return  根据指定类型返回模块实例
     */
    public static <T extends BaseModule> T getModuleByType(ElderHomeFragment module, String moduleKey, Class<T> clazz){
        BaseModule result;
        result = moduleMap.get(moduleKey);
        // The cache is keyed only by the string, so a key first filled with one class and later
        // asked for with another fails at this cast.
        if (result != null)
            return clazz.cast(result);
        result = createModule(module, clazz);
        moduleMap.put(moduleKey, result);
        return clazz.cast(result);
    }

    /**
     * 清除缓存模块
     */
    public static void clearModuleByType(){
        moduleMap.clear();
    }
}
