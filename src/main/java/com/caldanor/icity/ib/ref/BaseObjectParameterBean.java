package com.caldanor.icity.ib.ref;

/**
 * 反射调用的一个参数：声明类型与实参
 */
public class BaseObjectParameterBean {
    private final Class<?> type;
    private final Object value;

    public BaseObjectParameterBean(Class<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
