package com.caldanor.icity.base.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson 解析，解析失败返回 null
 */
public class FastJsonUtils {

    public static <T> T getObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogProxy.e("FastJsonUtils", "getObject", e);
            return null;
        }
    }

    public static <T> ArrayList<T> getArray(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<T> list = JSON.parseArray(json, clazz);
            return list == null ? null : new ArrayList<>(list);
        } catch (Exception e) {
            LogProxy.e("FastJsonUtils", "getArray", e);
            return null;
        }
    }
}
