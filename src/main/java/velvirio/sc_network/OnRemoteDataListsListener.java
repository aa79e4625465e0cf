/*
 * Outcome of a request that returns a list.
 */
package velvirio.sc_network;

import java.util.List;

public interface OnRemoteDataListsListener<T> {

    void onSuccess(List<T> data);

    /** The request succeeded with an empty list. */
    void onNullData();

    void onError(int code, String message);
}
