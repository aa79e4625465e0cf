/*
 * Outcome of a message-server request.
 */
package velvirio.cn.message.http;

public interface ICallBack<T> {

    /** systemTime is the server time of the reply. */
    void onSuccess(String systemTime, T data);

    /** The server answered with a non-zero code. */
    void onFail(int code, String message);

    /** The request did not get an answer. */
    void onError(Throwable t);
}
