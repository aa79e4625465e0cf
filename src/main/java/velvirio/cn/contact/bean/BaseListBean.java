/*
 * Reply of the contacts/dispatch API carrying a list: code 0 is success, message tells why not.
 */
package velvirio.cn.contact.bean;

import java.util.List;

public class BaseListBean<T> {

    private int code;
    private String message;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

}
