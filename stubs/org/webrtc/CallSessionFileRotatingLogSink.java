/*
 * Stand-in for org.webrtc.CallSessionFileRotatingLogSink (native log sink of the WebRTC engine).
 * The code only holds a field of this type; nothing creates one.
 */
package org.webrtc;

public class CallSessionFileRotatingLogSink {
    public void dispose() {
    }
}
