/*
 * Outcome of a file download.
 */
package velvirio.sc_network;

public interface OnRemoteFileDataListener {

    /** path is the downloaded file. */
    void onSuccess(String path);

    void onError(String message);
}
