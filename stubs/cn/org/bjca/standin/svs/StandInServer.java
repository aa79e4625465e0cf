/*
 * Stand-in for the signing/verification (SVS) and timestamp (TSS) servers the client talks to,
 * which cannot be had. It listens on loopback, speaks the client's binary frame protocol and does
 * each business operation for real through BouncyCastle (StandInEngine), with test keys and
 * certificates it makes at start (StandInKeys).
 *
 * Frame (all ints 4-byte big-endian):
 *   request: [totalLen][version][businessId][stateId][paramNum] then paramNum/2 x [len][bytes];
 *            the first parameter is the application name
 *   reply:   [totalLen][version][businessId][stateId][paramNum] then [len][body] when there is one;
 *            a frame whose declared lengths don't fit is answered with state 10002, then closed
 *
 * Start: java ... cn.org.bjca.standin.svs.StandInServer [port, default 8000]
 * The client finds it through stubs/bjca-profile/SVSClient.properties (clientProperties, port 8000).
 */
package cn.org.bjca.standin.svs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer implements Closeable {

	private final ServerSocket serverSocket;

	private final StandInEngine engine;

	private final AtomicInteger active = new AtomicInteger();

	public StandInServer(int port) throws IOException {
		engine = new StandInEngine(new StandInKeys(), active);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public StandInEngine getEngine() {
		return engine;
	}

	public StandInServer start() {
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket s = serverSocket.accept();
					Thread worker = new Thread(() -> serve(s), "standin-svs-conn");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "standin-svs-accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	private void serve(Socket s) {
		active.incrementAndGet();
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int total;
				try {
					total = in.readInt();
				} catch (EOFException e) {
					return;
				}
				byte[] frame = new byte[total];
				in.readFully(frame);
				ByteBuffer bb = ByteBuffer.wrap(frame);
				int version = 0;
				int businessId = 0;
				List<byte[]> params = new ArrayList<byte[]>();
				try {
					version = bb.getInt();
					businessId = bb.getInt();
					bb.getInt();
					int paramNum = bb.getInt();
					for (int i = 0; i < paramNum / 2; i++) {
						int len = bb.getInt();
						if (len < 0 || len > bb.remaining()) {
							throw new BufferUnderflowException();
						}
						byte[] p = new byte[len];
						bb.get(p);
						params.add(p);
					}
				} catch (BufferUnderflowException e) {
					// The declared lengths do not fit the frame: answer 10002, then end the
					// connection (the rest of the stream can't be framed), reading what the
					// client still sends so that it gets the reply before the close.
					writeReply(out, version, businessId, new StandInEngine.Reply(10002,
							("frame of business " + businessId + " does not parse: " + total + " bytes declared").getBytes(StandInEngine.CHARSET)));
					socket.shutdownOutput();
					while (in.read() != -1) {
						// discard
					}
					return;
				}
				String app = params.isEmpty() ? "" : new String(params.remove(0), StandInEngine.CHARSET);
				StandInEngine.Reply reply = engine.handle(app, businessId, params);
				writeReply(out, version, businessId, reply);
			}
		} catch (IOException e) {
			// connection dropped
		} finally {
			active.decrementAndGet();
		}
	}

	private static void writeReply(OutputStream out, int version, int businessId, StandInEngine.Reply reply) throws IOException {
		byte[] body = reply.body;
		int total = 16 + (body == null ? 0 : 4 + body.length);
		DataOutputStream dos = new DataOutputStream(new java.io.BufferedOutputStream(out));
		dos.writeInt(total);
		dos.writeInt(version);
		dos.writeInt(businessId);
		dos.writeInt(reply.state);
		dos.writeInt(body == null ? 0 : 2);
		if (body != null) {
			dos.writeInt(body.length);
			dos.write(body);
		}
		dos.flush();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/** The client settings for this server: every address points at loopback, short connections. */
	public static Properties clientProperties(int port) {
		Properties p = new Properties();
		p.setProperty("isDebug", "false");
		p.setProperty("encoding", "UTF-8");
		p.setProperty("connectionMode", "1");
		p.setProperty("serverNum", "1");
		p.setProperty("address1", "127.0.0.1");
		p.setProperty("port1", String.valueOf(port));
		p.setProperty("timeout", "20000");
		p.setProperty("connectionTimeout", "20000");
		return p;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		StandInServer server = new StandInServer(port).start();
		System.out.println("stand-in SVS/TSS server listening on 127.0.0.1:" + server.getPort()
				+ " apps " + StandInKeys.APPS.keySet());
		Thread.currentThread().join();
	}
}
