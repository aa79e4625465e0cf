/*
 * Connection error caused by a stream error the server sent (e.g. "conflict" when the same
 * account logs in elsewhere); the stream-management session cannot be resumed after it.
 */
package org.jivesoftware.smack.sm;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public class StreamErrorXMPPException extends XMPPException {
    private static final long serialVersionUID = 1L;

    public StreamErrorXMPPException(StreamError streamError) {
        super(streamError);
    }
}
