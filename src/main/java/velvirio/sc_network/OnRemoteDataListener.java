/*
 * Outcome of a request that returns one object.
 */
package velvirio.sc_network;

public interface OnRemoteDataListener<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
