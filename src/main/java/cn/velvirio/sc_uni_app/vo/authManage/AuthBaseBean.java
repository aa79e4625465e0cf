/*
 * Envelope of the platform's auth/device-manage API answers: code (0 = success), message, data.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

public class AuthBaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }

    @Override
    public String toString() {
        return "AuthBaseBean{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
