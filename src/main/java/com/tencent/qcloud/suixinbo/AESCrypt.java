/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the fixed key and
 * IV held in this class, and carries ciphertext as Base64 text. Any failure, such as a bad key
 * length or malformed input, prints the stack trace and returns null.
 */
package com.tencent.qcloud.suixinbo;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
	private final static String Key = "YOUR_AES_KEY_16B";
	private final static String IV = "ZEbe9AWgGBxR09sB";

	/**
	 * The key and IV come from the class constants. The Base64.DEFAULT output inserts line breaks,
	 * and decrypt accepts them.
	 */
	public static String encrypt(String plainText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] raw = Key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF8"));
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String cipherText) {
		try {

			byte[] encrypted1 = Base64.decode(cipherText, Base64.DEFAULT);
			// AES accepts only 16, 24 or 32 key bytes. Any other length makes init throw, so the
			// method returns null.
			byte[] raw = Key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
			byte[] original = cipher.doFinal(encrypted1);
			// trim() also strips any leading or trailing whitespace that was part of the encrypted
			// plaintext.
			return (new String(original, "UTF8").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
