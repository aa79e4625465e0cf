/*
 * Stand-in for EasyPusher (RTSP pusher, native library): encodes preview frames for the pusher.
 */
package org.easydarwin.push;

public interface VideoConsumer {
	void onVideoStart(int width, int height);

	void onVideoStop();

	void setOrientation(int orientation);
}
