package com.caldanor.api;

import android.app.Application;

/**
 * 业务层的初始化入口：各业务模块继承本类，由 AppLogicInject 在应用启动的各个阶段回调。
 */
public class BaseAppLogic {

    protected Application mApplication;

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    public void onCreate() {
    }

    public void initWorkThread() {
    }

    public void initDelayWorkThread() {
    }
}
