/*
 * Outcome of a server call that answers no data.
 */
package cn.velvirio.sc_uni_app.api;

public interface OnRemoteWithNoDataListener {
    void onSuccess();

    /** The server answered with an error code. */
    void onError(int errorCode, String errorMessage);

    /** No usable answer came back. */
    void onError();
}
