/*
 * Stand-in for EasyPusher (RTSP pusher, native library): told the pusher's state codes
 * (0 activated, -1 invalid key, 1 connecting, 2 connected, 3 failed, 4 broken, 5 pushing).
 */
package org.easydarwin.push;

public interface InitCallback {
	void onCallback(int code);
}
