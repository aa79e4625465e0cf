/*
 * Builds map-shaped response envelopes: each instance holds a status code under "code", a message
 * under "msg" and, only when it is non-null, a payload under "data". The static factories fix the
 * code at 200 for success and 500 for error.
 */
package com.selsara.offline.model;

import java.util.HashMap;

public class AjaxResult extends HashMap<String, Object> {
    /**
     * 序列化用
     */
    private static final long serialVersionUID = 1L;

    /**
     * 状态类型
     */
    public static final String CODE_TAG = "code";

    /**
     * 返回内容
     */
    public static final String MSG_TAG = "msg";

    /**
     * 数据对象
     */
    public static final String DATA_TAG = "data";

    /**
     * 初始化一个新创建的 AjaxResult 对象，data 为空时不放入
     **/
    public AjaxResult(int code, String msg, Object data) {
        super.put(CODE_TAG, code);
        super.put(MSG_TAG, msg);
        // A null data leaves the "data" key absent rather than mapping it to null, so error("x")
        // yields a map with just two entries.
        if (isNotNull(data)) {
            super.put(DATA_TAG, data);
        }
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * Returns this object instead of HashMap's previous value, so calls can be chained, as in
     * error("x").put("k", v). The replaced value is discarded.
     */
    @Override
    public AjaxResult put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    /**
     * 返回错误消息
     *
     * @param msg 内容
     * @return 错误消息
     */
    public static AjaxResult error(String msg) {
        return error(msg, null);
    }

    /**
     * 返回错误消息
     *
     * @param msg  内容
     * @param data 数据
     * @return 错误消息
     */
    public static AjaxResult error(String msg, Object data) {
        return new AjaxResult(500, msg, data);
    }

    public static AjaxResult success(String msg, Object data) {
        return new AjaxResult(200, msg, data);
    }
}
