/*
 * Converts booleans, ints and longs to and from fixed-size big-endian byte arrays, hashes files,
 * and turns objects into bytes and back with Java serialization. The two hash methods pick a
 * digest from an algorithm name and read the file into it in 128 KB chunks. They return null when
 * the name is not recognised, or after logging when a step inside the try fails. For SM3, the
 * third argument is split on '#' into Base64 tokens and decoded with Base64Util. The first two
 * tokens become BigIntegers and the third is passed raw; all three go to the digest's addId before
 * any file data.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.utils.sm3Util.SM3Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ArrayByteUtil {

	/**
	 * Only a first byte of 0x01 gives true; any other value, including 0x00, gives false, and an
	 * empty array throws ArrayIndexOutOfBoundsException.
	 */
	public  static  boolean byteToBoolean(byte[] b){
		boolean flag = false;
		byte bt = b[0];
		if(bt == 0x01){
			flag = true;
		}else if(bt == 0x00){
			flag = false;
		}
		return flag;
	}

	public static byte[] booleanToByte(boolean b){
		byte[] bt = new byte[1];
		if(b){
			bt[0] = (byte)0x01;
		}else{
			bt[0] = (byte)0x00;
		}
		return bt;
	}

	/**
	 * ByteBuffer writes big-endian by default, so 1 becomes {0,0,0,1}, which byteToInt turns back
	 * into 1.
	 */
	public static byte[] intToByte(int i) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(i);
		byte[] byteArray = buffer.array();
		return byteArray;
	}

	public static int byteToInt(byte[] b) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		// Input is copied from index 0, so fewer than 4 bytes become the high-order bytes: {1} and
		// {1,0,0,0} both give 16777216, while more than 4 bytes throws BufferOverflowException.
		buf.put(b);
		int result = buf.getInt(0);
		return result;
	}
    public static byte[] longToByte(long i) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(i);
		byte[] byteArray = buffer.array();
		return byteArray;
	}

	public static long byteToLong(byte[] b) {
		ByteBuffer buf = ByteBuffer.allocate(8);
		// Same layout as byteToInt with 8 bytes: short input fills the high-order end and longer
		// input overflows the buffer.
		buf.put(b);
		long result = buf.getLong(0);
		return result;
	}

	
	@SuppressWarnings("resource")
	public byte[] hashFile(String AppAlg, String FILEPath, String FILEID) {
		if ("RSA".equals(AppAlg)) {
			InputStream in = null;
			byte[] buf = new byte[128 * 1024];
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA1");
				in = new FileInputStream(FILEPath);
				int bytesRead = 0;
				while ((bytesRead = in.read(buf)) != -1) {
					digest.update(buf, 0, bytesRead);
				}
				byte[] hash = digest.digest();
				return hash;
			} catch (Exception e) {
			    LoggerUtil.debuglog("Hash file error!", e);
			    LoggerUtil.errorlog("Hash file error!", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					    LoggerUtil.debuglog("Close FileInputStream error!", e);
					    LoggerUtil.errorlog("Close FileInputStream error!", e);
					}
				}
			}
		} else if ("ECC".equals(AppAlg)) {
			Base64Util base64 = new Base64Util();
			InputStream in = null;
			byte[] buf = new byte[128 * 1024];
			// StringTokenizer treats each '#' as a delimiter and skips empty runs, so "A###B" and
			// "A#B" both give two tokens.
			StringTokenizer st = new StringTokenizer(FILEID, "###");
			ArrayList<byte[]> tokens = new ArrayList<byte[]>();
			while (st.hasMoreElements()) {
				tokens.add(base64.BJS_DecodeBase64((st.nextElement()
						.toString())));
			}
			// The token lookups sit outside the try, so a FILEID with fewer than three tokens
			// throws IndexOutOfBoundsException to the caller rather than returning null.
			byte[] abyte1 = tokens.get(0);
			BigInteger p = new BigInteger(abyte1);
			abyte1 = tokens.get(1);
			BigInteger a = new BigInteger(abyte1);
			abyte1 = tokens.get(2);
			try {
				// SM3 output is 32 bytes, and doFinal fills this array from offset 0.
				byte[] hash = new byte[32];
				SM3Digest digest = new SM3Digest();
				// The id values go into the digest before any file bytes are fed to it.
				digest.addId(p, a, abyte1);
				in = new FileInputStream(FILEPath);
				int bytesRead = 0;
				while ((bytesRead = in.read(buf)) != -1) {
					digest.update(buf, 0, bytesRead);
				}
				digest.doFinal(hash, 0);
				return hash;
			} catch (Exception e) {
			    LoggerUtil.debuglog("Hash file error!", e);
			    LoggerUtil.errorlog("Hash file error!", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					    LoggerUtil.debuglog("Close FileInputStream error!", e);
					    LoggerUtil.errorlog("Close FileInputStream error!", e);
					}
				}
			}
		}
		// Reached for an unrecognised AppAlg or after a logged failure.
		return null;
	}

	@SuppressWarnings("resource")
	public byte[] hashFileByAppAlg(String AppAlg, String filePath, String FILEID) {

		// Same SM3 path as the ECC branch of hashFile, with FILEID in the same '#'-separated
		// Base64 layout.
		if ("SM3".equals(AppAlg)) {
			Base64Util base64 = new Base64Util();
			InputStream in = null;
			byte[] buf = new byte[128 * 1024];
			StringTokenizer st = new StringTokenizer(FILEID, "###");
			ArrayList<byte[]> tokens = new ArrayList<byte[]>();
			while (st.hasMoreElements()) {
				tokens.add(base64.BJS_DecodeBase64((st.nextElement()
						.toString())));
			}
			byte[] abyte1 = tokens.get(0);
			BigInteger p = new BigInteger(abyte1);
			abyte1 = tokens.get(1);
			BigInteger a = new BigInteger(abyte1);
			abyte1 = tokens.get(2);
			try {
				byte[] hash = new byte[32];
				SM3Digest digest = new SM3Digest();
				digest.addId(p, a, abyte1);
				in = new FileInputStream(filePath);
				int bytesRead = 0;
				while ((bytesRead = in.read(buf)) != -1) {
					digest.update(buf, 0, bytesRead);
				}
				digest.doFinal(hash, 0);
				return hash;
			} catch (Exception e) {
				LoggerUtil.debuglog("Hash file error!", e);
				LoggerUtil.errorlog("Hash file error!", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {						
						LoggerUtil.debuglog("Close FileInputStream error!", e);
						LoggerUtil.errorlog("Close FileInputStream error!", e);
					}
				}
			}
		} else if ("SHA1".equals(AppAlg) || "SHA256".equals(AppAlg)) {
			InputStream in = null;
			byte[] buf = new byte[128 * 1024];

			// Maps the short names to JCA algorithm names; only SHA1 or SHA256 reach here, so one
			// of the branches below always sets the value.
			String method = "SHA-1";

			if ("SHA1".equals(AppAlg)) {
				method = "SHA-1";
			} else if ("SHA256".equals(AppAlg)) {
				method = "SHA-256";
			}

			try {
				MessageDigest digest = MessageDigest.getInstance(method);
				in = new FileInputStream(filePath);
				int bytesRead = 0;
				while ((bytesRead = in.read(buf)) != -1) {
					digest.update(buf, 0, bytesRead);
				}
				byte[] hash = digest.digest();
				return hash;
			} catch (Exception e) {
				LoggerUtil.debuglog("Hash file error!", e);
				LoggerUtil.errorlog("Hash file error!", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						LoggerUtil.debuglog("Close FileInputStream error!", e);
						LoggerUtil.errorlog("Close FileInputStream error!", e);
					}
				}
			}
		}
		return null;
	}

	

	/**
	 * 将字节码反序列化为对象
	 * 
	 * @param objByte
	 * @return
	 * @throws Exception
	 */
	public static Object bytesToObject(byte[] objByte) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(objByte);
		// Reads exactly one object; its class must be loadable, or ClassNotFoundException is
		// thrown.
		return new ObjectInputStream(bis).readObject();
	}

	public static byte[] objectToBytes(Object obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// ObjectOutputStream buffers block data, so without the flush bos could miss the tail of
		// the object.
		oos.flush();
		return bos.toByteArray();
	}

	/**
	 * Runs byteToInt on {1,0,0,0}, printing 4, then the four bytes, then 16777216.
	 */
	public static void main(String[] args) {
		byte[] bb = new byte[4];
		bb[0] = (byte)1;
		System.out.println(bb.length);
		System.out.println(bb[0]);
		System.out.println(bb[1]);
		System.out.println(bb[2]);
		System.out.println(bb[3]);
		int byteToInt = byteToInt(bb);
		System.out.println(byteToInt);
	}
}
