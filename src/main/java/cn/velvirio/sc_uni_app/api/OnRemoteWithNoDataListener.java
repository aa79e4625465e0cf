/*
 * Outcome of a server call that answers no data.
 */
package cn.velvirio.sc_uni_app.api;

public interface OnRemoteWithNoDataListener {
    void onSuccess();

    void onError();
}
