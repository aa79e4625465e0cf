/*
 * Progress and failure of sending a file message.
 */
package velvirio.cn.message;

public interface MessageCallback {

    /** Bytes of the message uuid's file sent so far. */
    void onProgress(String uuid, long current, long total);

    /** Why the send failed: a MessageFileError with its code, or another Throwable. */
    void onError(String uuid, Throwable error);

    /**
     * The send finished: code 0 is success, -1 no (readable) reply, else the server's code; type is
     * the MessageType id, remoteId the server's message id, data the sent File.
     */
    void onResult(String uuid, int code, int type, String remoteId, Object data);
}
