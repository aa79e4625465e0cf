/*
 * Stand-in for EasyPusher (RTSP pusher, native library): push statistics posted on the bus.
 */
package org.easydarwin.bus;

public class StreamStat {
	public final int framePerSecond;
	public final int bytesPerSecond;

	public StreamStat(int framePerSecond, int bytesPerSecond) {
		this.framePerSecond = framePerSecond;
		this.bytesPerSecond = bytesPerSecond;
	}
}
