package com.caldanor.icity.base.mvp;

/**
 * MVP 的 Presenter：subscribe 开始，unSubscribe 释放请求与 View
 */
public interface BasePresenter<T> {
    void subscribe();

    void unSubscribe();
}
