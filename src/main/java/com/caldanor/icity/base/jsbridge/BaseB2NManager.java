package com.caldanor.icity.base.jsbridge;

/**
 * H5 到原生消息的处理链：每个管理者处理自己认识的消息，其余交给下一个。
 * findMessage 返回 null 表示已处理，返回某个管理者表示交给它继续处理。
 */
public abstract class BaseB2NManager {

    protected BaseB2NManager nextManager;

    public BaseB2NManager(BaseB2NManager nextManager) {
        this.nextManager = nextManager;
    }

    public BaseB2NManager getNextManager() {
        return nextManager;
    }

    public void setNextManager(BaseB2NManager nextManager) {
        this.nextManager = nextManager;
    }

    public abstract BaseB2NManager findMessage(int type, String message, CallBackFunction function, BridgeWebView webView);

    /**
     * 整条链都没有处理时的回应
     */
    public abstract BaseB2NManager noDeal(int type, CallBackFunction function);

    /**
     * 从本管理者开始沿链处理一条消息
     */
    public void dispatchMessage(int type, String message, CallBackFunction function, BridgeWebView webView) {
        BaseB2NManager manager = this;
        int guard = 0;
        while (manager != null && guard++ < 64) {
            BaseB2NManager next = manager.findMessage(type, message, function, webView);
            if (next == null) {
                return;
            }
            if (next == manager) {
                break;
            }
            manager = next;
        }
        noDeal(type, function);
    }
}
