/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.base.framework.bean;

public class OauthResultMode {
    private final int code;
    private final int status;
    private final String msg;
    private final Object object;

    public OauthResultMode(int code, String msg, int status, Object object) {
        this.code = code;
        this.msg = msg;
        this.status = status;
        this.object = object;
    }

    public int getCode() { return code; }

    public int getStatus() { return status; }

    public String getMsg() { return msg; }

    public Object getObject() { return object; }
}
