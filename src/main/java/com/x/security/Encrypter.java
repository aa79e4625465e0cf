/*
 * Digests and the DES encryption of the talk login: encryptByDes encrypts the text with the first
 * eight bytes of the key (zero-padded) as DES/ECB/PKCS5Padding and gives Base64 without line
 * breaks; encryptByMD5 gives the lower-case hex MD5 of the UTF-8 text.
 */
package com.x.security;

import android.util.Base64;

import com.garbenor.core.Dex2C;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@Dex2C
public class Encrypter {

	public static String encryptByDes(String text, String key) {
		if (text == null || key == null) {
			return null;
		}
		try {
			byte[] keyBytes = new byte[8];
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(k, 0, keyBytes, 0, Math.min(8, k.length));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String encryptByMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
