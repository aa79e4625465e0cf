package com.caldanor.icity.base.jsbridge;

/**
 * 把结果回传给 H5
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
