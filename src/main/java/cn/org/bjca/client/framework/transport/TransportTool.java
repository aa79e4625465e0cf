/*
 * Sends a request over a pooled connection and parses the reply. writeAndReadMessage takes a
 * connection, writes the message with writeSVSMessage and reads the answer with readerSVSMessage.
 * On failure it marks that connection as bad and retries. Each frame holds a 4-byte total length,
 * then version, business id, state id and parameter count, then length-prefixed parameters.
 */
package cn.org.bjca.client.framework.transport;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;
import cn.org.bjca.client.framework.connectionpool.ConnectionPool;
import cn.org.bjca.client.framework.io.DefaultInputStream;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TransportTool {

	/** 向服务器发送报文并接收返回报文 */
	public static SVSClientRecevieMessage dealMessageForSVS(SVSClientSendMessage scsm) {
		return writeAndReadMessage(scsm, Transport.svsPool);
	}

	/** 向服务器发送报文并接收返回报文 */
	public static SVSClientRecevieMessage dealMessageForTSS(SVSClientSendMessage scsm) {
		return writeAndReadMessage(scsm, Transport.tssPool);
	}

	public static SVSClientRecevieMessage writeAndReadMessage(SVSClientSendMessage scsm, ConnectionPool pool) {
		SVSClientRecevieMessage scrm;

		try {
			int count = 0;
			SVSConnection c = null;
			// count grows on every pass, and the getC and I/O failure paths give up and return
			// null once it exceeds the configured retry count.
			while (true) {
				count++;
				try {
					c = pool.getC();
				} catch (Exception e) {
					LoggerUtil.debuglog("Get connection error!!!", e);
					LoggerUtil.errorlog("Get connection error!!!", e);
					if (count > PropertiesConfig.getRetryTimes()) {
						scrm = null;
						break;
					}
					continue;
				}
				if (c == null) {
					LoggerUtil.debuglog("No good connection can be used!!!");
					LoggerUtil.errorlog("No good connection can be used!!!");
					// Thrown inside the outer try, so the catch below handles it and the method
					// returns null.
					throw new SVSConnectException("connect server error ...");
				}

				Connection conn = c.getConn();

				if (conn == null) {
					pool.setErrorConnection(c);
					LoggerUtil.debuglog("Connect svs server error, looking for connection again!");
					LoggerUtil.errorlog("Connect svs server error, looking for connection again!");
					continue;
				}

				try {
					DefaultInputStream in = conn.getInputStream();
					writeSVSMessage(conn.getOutputStream(), scsm);
					scrm = readerSVSMessage(in);
					break;
				} catch (Exception e) {
					pool.setErrorConnection(c);
					LoggerUtil.debuglog("Reading or writting error when using connection, looking for another connection!", e);
					LoggerUtil.errorlog("Reading or writting error when using connection, looking for another connection!", e);
					if (count > PropertiesConfig.getRetryTimes()) {
						scrm = null;
						break;
					}
					continue;
				}
			}
			// The connection goes back to the pool only when the reply has a positive total
			// length.
			if (c != null && scrm != null) {
				if (scrm.getTotalLength() > 0)
					pool.freeConnection(c);
				else
					pool.setErrorConnection(c);
			}
		} catch (Exception ex) {
			LoggerUtil.debuglog("Write and read SVSMessage error!", ex);
			LoggerUtil.errorlog("Write and read SVSMessage error!", ex);
			scrm = null;
		} finally {
			// The clear happens only here, so retries inside the loop resend the same parameters,
			// but the message holds none after the call returns.
			List paramList = scsm.getParamList();
			if (paramList != null) {
				paramList.clear();
			}
		}
		return scrm;
	}

	public static int writeSVSMessage(OutputStream op, SVSClientSendMessage scsm)
			throws IOException {

		byte[] tlb = ArrayByteUtil.intToByte(scsm.getTotalLength());
		byte[] vb = ArrayByteUtil.intToByte(scsm.getVersion());
		byte[] bb = ArrayByteUtil.intToByte(scsm.getBusinessId());
		byte[] sb = ArrayByteUtil.intToByte(scsm.getStateId());
		byte[] pnb = ArrayByteUtil.intToByte(scsm.getParamNum());
		int s = 20;

		// The total length counts every byte after its own 4-byte field, hence the extra 4. For
		// one 3-byte parameter it is 16 + 4 + 3 = 23, and the buffer is 27 bytes.
		byte[] b = new byte[ArrayByteUtil.byteToInt(tlb) + 4];

		System.arraycopy(tlb, 0, b, 0, 4);
		System.arraycopy(vb, 0, b, 4, 4);
		System.arraycopy(bb, 0, b, 8, 4);
		System.arraycopy(sb, 0, b, 12, 4);
		System.arraycopy(pnb, 0, b, 16, 4);


		ArrayList paramList = scsm.getParamList();

		int cnt = paramList.size();
		byte[] byteValue = null;
		// Entries alternate: an even index is a length, of which only the first 4 bytes are
		// copied, and the next odd index is the parameter body, copied in full. s is the write
		// offset and starts at 20.
		for (int i = 0; i < cnt; i++) {
			byteValue = (byte[]) paramList.get(i);
			int byteSize = byteValue.length;

			// 偶数位为4字节长度字段，奇数位为参数内容
			if (i % 2 == 0 || i == 0) {
				System.arraycopy(byteValue, 0, b, s, 4);
				s += 4;
			} else {
				System.arraycopy(byteValue, 0, b, s, byteSize);
				s += byteSize;
			}
		}

		op.write(b);
		op.flush();

		return 4 * 4;
	}

	private static SVSClientRecevieMessage readerSVSMessage(DefaultInputStream in) throws IOException {

		// nread counts the bytes still expected; each header field subtracts 4, and the loop stops
		// once nread reaches zero or less.
		int allByte = in.getInt();
		int nread = allByte;
		SVSClientRecevieMessage scrm = new SVSClientRecevieMessage();
		scrm.setTotalLength(allByte);

		for (int cnt = 0; nread > 0; cnt++) {
			switch (cnt) {
			case 0:
				scrm.setVersion(in.getInt());
				nread -= 4;
				break;
			case 1:
				scrm.setBusinessId(in.getInt());
				nread -= 4;
				break;
			case 2:
				scrm.setStateId(in.getInt());
				nread -= 4;
				break;
			case 3:
				scrm.setParamNum(in.getInt());
				nread -= 4;
				break;
			case 4:
				// i steps by 2, so a paramNum of 2 means one length-and-body pair. Only the first
				// body is kept, and later bodies are read and dropped.
				for (int i = 0; i < scrm.getParamNum(); i += 2) {
					int lenParam = in.getInt();
					// With 7 bytes left, 4 go to this length field, so at most 3 body bytes are
					// allowed.
					if (lenParam < 0 || lenParam > nread - 4) {
						throw new IOException("msg format error:param length " + lenParam
								+ " exceeds remaining " + nread + " bytes!");
					}
					byte[] paramBytes = new byte[lenParam];
					in.readData(paramBytes, lenParam);

					if (i == 0) {
						scrm.setParamLen(lenParam);
						scrm.setParamBody(paramBytes);
					}

					nread -= 4 + lenParam;
				}
				break;
			// Reached when bytes remain after the parameters have been read.
			default:
				throw new IOException("msg format error:receive msg length is " + scrm.getTotalLength()
						+ " bytes,left " + nread + " bytes not read!");
			}
		}

		return scrm;
	}
}
