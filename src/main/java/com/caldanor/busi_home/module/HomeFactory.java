/*
 * Caches one module per type key in a static map and creates missing ones by reflection. The
 * public constructor used must take the fragment's exact runtime class. Cached modules, with the
 * fragment and views they hold, stay until clearModuleByType empties the map.
 */
package com.caldanor.busi_home.module;

import android.util.ArrayMap;

import com.caldanor.busi_home.HomePageFragment;

import java.lang.reflect.Constructor;

public class HomeFactory {
    private static final ArrayMap<String, BaseModule> moduleMap = new ArrayMap<>();

    private static <T extends BaseModule> T createModule(HomePageFragment baseFragment,
                                                                Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getConstructor(baseFragment.getClass());
            return constructor.newInstance(baseFragment);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure, such as a missing constructor, becomes an unchecked
            // exception.
            throw new RuntimeException("create module failed." + e.toString());
        }
    }

    public static <T extends BaseModule>T getModuleByType(HomePageFragment baseFragment, String type, Class<T> clazz){
        T module;
        BaseModule obj = moduleMap.get(type);
        if (obj != null) {
            // If the key was first stored with another class, cast throws ClassCastException.
            module = clazz.cast(obj);
        } else {
            module = createModule(baseFragment, clazz);
            moduleMap.put(type, module);
        }
        return module;
    }

    public static void clearModuleByType() {
        moduleMap.clear();
    }

}
