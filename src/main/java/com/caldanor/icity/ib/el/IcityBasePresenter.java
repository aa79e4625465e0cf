package com.caldanor.icity.ib.el;

import com.caldanor.icity.base.el.ELPublicApiHelper;
import com.caldanor.icity.base.el.ElModuleApi;
import com.caldanor.icity.base.mvp.BasePresenter;

import java.util.Map;

/**
 * 模块 presenter 的基类：创建时把 getModuleApi 给出的公开接口登记到 ELPublicApiHelper
 */
public abstract class IcityBasePresenter<V> implements BasePresenter<V> {

    public IcityBasePresenter() {
        ELPublicApiHelper.register(getModuleApi());
    }

    /**
     * 本模块对外公开的接口及其实现
     */
    public abstract Map<Class<? extends ElModuleApi>, ElModuleApi> getModuleApi();
}
