/*
 * Stand-in for the maker's Base64 codec (cn.org.bjca.phoenix): BouncyCastle's.
 */
package cn.org.bjca.phoenix.util.encoders;

public class Base64 {

	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}

	public static String toBase64String(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.toBase64String(data);
	}
}
