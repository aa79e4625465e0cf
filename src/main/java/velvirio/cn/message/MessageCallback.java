/*
 * Progress and failure of sending a file message.
 */
package velvirio.cn.message;

import java.io.File;

import velvirio.cn.message.exception.MessageFileError;

public interface MessageCallback {

    /** Bytes of the message uuid's file sent so far. */
    void onProgress(String uuid, long current, long total);

    void onError(String uuid, MessageFileError error);

    /**
     * The send finished: code 0 is success, -1 no (readable) reply, else the server's code; type is
     * the MessageType id, remoteId the server's message id.
     */
    void onResult(String uuid, int code, int type, String remoteId, File file);
}
