/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a constant key and
 * a constant IV. Encryption turns UTF-8 text into Base64 text and decryption reverses that. Both
 * methods print the stack trace and return null on any exception.
 */
package com.garbenor.app.account;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

	private final static String Key = "KEY_PLACEHOLDER!";
	
	private static final String IV="ZEbe9AWgGBxR09sB";
	
	public static String encrypt(String data) { 
    	try { 
    		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
    		// The key string's bytes become the raw AES key, so their length must be 16, 24 or 32;
    		// any other length makes init throw and the method returns null.
    		byte[] raw = Key.getBytes(); 
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES"); 
            
            // Decryption rebuilds the IV from the same constant, and it must match the one used
            // here for the plaintext to come back.
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
            c.init(Cipher.ENCRYPT_MODE, keySpec,ivSpec);
            
            byte[] encrypt = c.doFinal(data.getBytes("UTF8"));
            
            return Base64.encodeToString(encrypt, Base64.DEFAULT);
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        } 
    } 
    public static String decrypt(String encrypted) {
    	try { 
            byte[] encrypt = Base64.decode(encrypted, Base64.DEFAULT);
            
    		byte[] raw = Key.getBytes("ASCII"); 
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES"); 
            
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
            
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
            
            c.init(Cipher.DECRYPT_MODE, keySpec,ivSpec); 
             
            byte[] decrypt = c.doFinal(encrypt);
            
            // trim removes leading and trailing whitespace, so such characters in the original
            // text do not survive an encrypt and decrypt round trip.
            return new String(decrypt,"UTF8").trim(); 
    	} catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }
    }
}
