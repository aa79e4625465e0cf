/*
 * Appender that writes each formatted event as a line to a TCP log server. getnetready tells
 * whether the socket is open; a failed write closes it, so NetAndLocaleAppender falls back to its
 * local file, and activateOptions connects again.
 */
package bjca.org.util.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MySocketAppender extends AppenderSkeleton {
	private String host;
	private int port;
	private Socket socket;
	private OutputStream out;

	public MySocketAppender(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public void activateOptions() {
		try {
			socket = new Socket(host, port);
			out = socket.getOutputStream();
		} catch (Exception e) {
			close();
		}
	}

	public boolean getnetready() {
		return out != null;
	}

	@Override
	public void append(LoggingEvent event) {
		if (out == null) {
			return;
		}
		try {
			out.write(getLayout().format(event).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			close();
		}
	}

	public boolean requiresLayout() {
		return true;
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			// already closed
		}
		socket = null;
		out = null;
	}
}
