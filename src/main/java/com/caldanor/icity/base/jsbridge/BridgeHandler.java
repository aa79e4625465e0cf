package com.caldanor.icity.base.jsbridge;

/**
 * 处理 H5 发来的一条消息
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
