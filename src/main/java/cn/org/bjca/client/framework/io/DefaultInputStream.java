/*
 * Wraps an InputStream so callers can read exact byte counts: readData keeps reading until the
 * requested length is filled, and getInt uses it to read one 4-byte integer for message length and
 * header fields.
 */
package cn.org.bjca.client.framework.io;

import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 封装InputStream的输入流
 * 
 */
public class DefaultInputStream {

	/**
	 * 缓冲区大小
	 */
	private int bigSize = 1024;

	private int smallSize = 32;

	/**
	 * 需要封装的InputStream输入流
	 */
	private InputStream inputStream;

	public DefaultInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * 读取指定长度的数据，直到读满为止
	 * 
	 * @param b
	 *            字节数组
	 * @param totalLength
	 *            数据总长度
	 */
	public void readData(byte[] b, int totalLength) throws IOException {
		// len is the running offset into b, and each read asks only for the bytes still missing;
		// if the stream ends early, an exception is thrown instead of returning a short buffer.
		int len = 0;
		do {
			int r = inputStream.read(b, len, totalLength - len);
			if (r == -1) {
				throw new IOException("Read data error !");
			}
			len += r;
		} while (len != totalLength);
	}

	public void readData_back(byte[] b, int totalLength, int bigSize)
			throws IOException {
		byte[] b1 = new byte[bigSize];
		int len = 0;
		while (true) {
			int r = inputStream.read(b1);
			if (r == -1) {
				break;
			}
			System.arraycopy(b1, 0, b, len, r);
			len += r;
		}

	}

	/**
	 * 作用：读取4字节（32位）数据并转换为int类型，一般是代表长度。
	 * 
	 * @return 结果
	 */
	public int getInt() throws IOException {
		byte[] b = new byte[4];
		readData(b, 4);
		return ArrayByteUtil.byteToInt(b);
	}
}
