/*
 * Prints a byte array to standard output as hex, 16 bytes a line.
 */
package cn.org.bjca.client.utils;

public class PrintUtil {

	public static void printWithHex(byte[] data) {
		if (data == null) {
			System.out.println("null");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02X ", data[i] & 0xff));
			if (i % 16 == 15 || i == data.length - 1) {
				System.out.println(sb.toString().trim());
				sb.setLength(0);
			}
		}
	}
}
