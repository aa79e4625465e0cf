/*
 * Lets list items report their element class and a display name.
 */
package com.caldanor.icity.odf.utils;

/**
 * 得到list中的值
 */
public interface ISearchListData<T> extends Cloneable {
    Class<T> getTClass();
    String getName();
}
