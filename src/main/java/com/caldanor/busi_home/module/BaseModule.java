/*
 * Shared base for home-page modules: the constructor keeps the fragment and its context and
 * inflates the subclass layout against the fragment's content view without attaching it, so
 * callers must add getModuleView themselves.
 */
package com.caldanor.busi_home.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caldanor.busi_home.HomePageFragment;

/**
 * 模块抽象类
 */
public abstract class BaseModule {
    protected ViewGroup rootView;
    protected Context context;
    protected HomePageFragment homeFragment;

    public BaseModule(HomePageFragment fragment) {
        this.homeFragment = fragment;
        ViewGroup parent = fragment.getContentView();
        Context context = fragment.getContext();
        this.context = context;
        // getLayoutRes runs here, before subclass fields are initialized, so it can only return a
        // constant.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutRes(), parent,false);
    }

    abstract int getLayoutRes();

    public ViewGroup getModuleView() {
        return rootView;
    }
}
