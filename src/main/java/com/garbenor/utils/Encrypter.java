package com.garbenor.utils;

import java.security.MessageDigest;

/** Hex digests of strings. */
public class Encrypter {

	private static String digest(String alg, String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encryptByMD5(String s) {
		return digest("MD5", s);
	}

	public static String encryptBySHA1(String s) {
		return digest("SHA-1", s);
	}
}
