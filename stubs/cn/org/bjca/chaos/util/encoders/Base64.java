/*
 * Stand-in for the maker's Base64 codec (cn.org.bjca.chaos): BouncyCastle's.
 */
package cn.org.bjca.chaos.util.encoders;

public class Base64 {

	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
