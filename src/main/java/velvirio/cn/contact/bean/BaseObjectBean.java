/*
 * Reply of the contacts/dispatch API carrying one object: code 0 is success, message tells why not.
 */
package velvirio.cn.contact.bean;

public class BaseObjectBean<T> {

    private int code;
    private String message;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
