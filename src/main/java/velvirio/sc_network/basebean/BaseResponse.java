/*
 * Reply envelope of the platform HTTP APIs: code 0 is success, message tells why not, data the result.
 */
package velvirio.sc_network.basebean;

public class BaseResponse<T> {

    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
