/*
 * Exchanges binary messages with a server over a socket. Each request is a sequence of int fields
 * built with ArrayByteUtil.intToByte: length, version, command, id and name length, optionally
 * followed by name bytes. testMethod sends a request carrying the name "SVSDefault" and only
 * prints sizes. getProperties sends a request with an empty name and parses the reply body as a
 * properties file. Both read the whole reply into memory, take a return code at offset 12, and
 * treat everything from offset 24 onward as content when that code is 0.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

public class TestSocket {
	
	/**
	 * Shared by every getProperties call: loaded entries accumulate here and are never cleared
	 * between calls.
	 */
	private static Properties props = new Properties(); 
	
	public static void main(String[] args) {
		testMethod();
	}
	
	public static void testMethod() {
		// Declared outside the try so the finally block can still close the socket after any
		// failure.
		Socket client = null;
		try {
			// -Dbjca.testSocket.host / .port point it at another server (the stand-in on this machine).
			client = new Socket(System.getProperty("bjca.testSocket.host", "192.168.168.22"), Integer.getInteger("bjca.testSocket.port", 8000));
			OutputStream os = client.getOutputStream();
			InputStream is = client.getInputStream();

			byte[] msgLen = ArrayByteUtil.intToByte(20);
			byte[] version = ArrayByteUtil.intToByte(2);
			byte[] msgCmd = ArrayByteUtil.intToByte(9);
			byte[] msgId = ArrayByteUtil.intToByte(0);
			byte[] nameLen = ArrayByteUtil.intToByte("SVSDefault".getBytes().length);
			byte[] btNamePack = "SVSDefault".getBytes();
			
			os.write(msgLen);
			os.write(version);
			os.write(msgCmd);
			os.write(msgId);
			os.write(nameLen);
			os.write(btNamePack);
			os.flush();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FilterOutputStream out = new FilterOutputStream(bos);

			// Replies are read in chunks of at most 748 bytes and gathered into bos until the reply
			// is whole: its first four bytes give the length of the rest, e.g. 73 for a 77-byte
			// reply. End of stream stops it sooner.
			byte src[] = new byte[748];

			int index = -1;
			while (bos.size() < 4 || bos.size() < 4 + ArrayByteUtil.byteToInt(Arrays.copyOf(bos.toByteArray(), 4))) {

				int ss2 = is.available();
				System.out.println("ss2 == " + ss2);
				index = is.read(src);
				System.out.println("index == " + index);
				if (index == -1) {
					break;
				}
				out.write(src, 0, index);
			}
					
			out.flush();
			byte[] result = bos.toByteArray();
			System.out.println("result len == " + result.length);
					
			int length = result.length;
			byte[] temp = new byte[4];
			// Bytes 12 to 15 of the reply hold the return code; a reply shorter than 16 bytes
			// throws here.
			System.arraycopy(result, 12, temp, 0, 5 - 1);
			int retCode = ArrayByteUtil.byteToInt(temp);
					
			if(retCode == 0){
				// The body follows a 24-byte header, e.g. a 300-byte reply yields 276 content
				// bytes.
				int contentLength = length - 24;
				byte[] end = new byte[contentLength];
				System.arraycopy(result, 24, end, 0, end.length);
				System.out.println("content len == "+end.length);
			}
			os.close();
			is.close();
			out.close();
			bos.close();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
	}
	
	/**
	 * Any failure is only printed, so the caller gets back props as it stood before this call.
	 */
	public static Properties getProperties(String serverIp, int serverPort) {
		Socket client = null;
		try {
			client = new Socket(serverIp, serverPort);
			OutputStream os = client.getOutputStream();
			InputStream is = client.getInputStream();

			byte[] msgLen = ArrayByteUtil.intToByte(20);
			byte[] version = ArrayByteUtil.intToByte(2);
			byte[] msgCmd = ArrayByteUtil.intToByte(2001);
			byte[] msgId = ArrayByteUtil.intToByte(0);
			// A zero name length means no name bytes follow the header.
			byte[] nameLen = ArrayByteUtil.intToByte(0);
			
			os.write(msgLen);
			os.write(version);
			os.write(msgCmd);
			os.write(msgId);
			os.write(nameLen);
			os.flush();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FilterOutputStream out = new FilterOutputStream(bos);

			byte src[] = new byte[748];

			int index = -1;
			while (bos.size() < 4 || bos.size() < 4 + ArrayByteUtil.byteToInt(Arrays.copyOf(bos.toByteArray(), 4))) {

				int ss2 = is.available();
				System.out.println("ss2 == " + ss2);
				index = is.read(src);
				System.out.println("index == " + index);
				if (index == -1) {
					break;
				}
				out.write(src, 0, index);
			}
					
			out.flush();
			byte[] result = bos.toByteArray();
			
			
			int length = result.length;
			byte[] temp = new byte[4];
			System.arraycopy(result, 12, temp, 0, 5 - 1);
			int retCode = ArrayByteUtil.byteToInt(temp);
					
			if(retCode == 0){
				int contentLength = length - 24;
				byte[] end = new byte[contentLength];
				System.arraycopy(result, 24, end, 0, end.length);
				ByteArrayInputStream propertiesInputStream = new ByteArrayInputStream(
						end);
				// Adds to or overwrites keys in the shared props rather than replacing it.
				props.load(propertiesInputStream);
			}
			os.close();
			is.close();
			out.close();
			bos.close();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return props;
	}
}
