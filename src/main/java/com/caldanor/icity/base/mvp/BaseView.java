package com.caldanor.icity.base.mvp;

/**
 * MVP 的 View
 */
public interface BaseView<T> {
}
