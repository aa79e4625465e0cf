/*
 * Reply of the message server carrying one object, with the server time: code 0 is success.
 */
package velvirio.cn.message.http.dto;

public class MessageBaseBean<T> {

    private int code;
    private String message;
    private String systemTime;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
