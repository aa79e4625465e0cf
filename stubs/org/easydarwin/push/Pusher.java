/*
 * Stand-in for EasyPusher (RTSP pusher, native library): the pusher.
 */
package org.easydarwin.push;

import android.content.Context;

public interface Pusher {
	void initPush(String ip, String port, String id, Context context, InitCallback callback);

	void push(byte[] data, int offset, int length, long timestamp, int type);

	void stop();
}
