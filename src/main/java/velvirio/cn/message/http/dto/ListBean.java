/*
 * Reply of the message server carrying a list, with the server time: code 0 is success.
 */
package velvirio.cn.message.http.dto;

import java.util.List;

public class ListBean<T> {

    private int code;
    private String message;
    private String systemTime;
    private List<T> list;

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

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
