/*
 * Outcome of a contacts/dispatch request.
 */
package velvirio.cn.contact.http;

public interface ICallBack<T> {

    void onResponseSuccess(T data);

    /** The server answered with a non-zero code. */
    void onResponseFail(int code, String message);

    /** The request did not get an answer (network, parse). */
    void onFailure(Throwable t);
}
