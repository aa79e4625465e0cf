/*
 * Wraps the platform Base64 codec with UTF-8 text conversion; on an encoding failure, either
 * method returns its input unchanged.
 */
package com.garbenor.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {
	
	public static String encode(String base64){
		try {
			// The DEFAULT flag wraps the output into lines that end in a newline.
			return android.util.Base64.encodeToString(base64.getBytes("UTF-8"), android.util.Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64;
	}
	
	public static String decode(String base64){
		try {
			return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT),"UTF-8");
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return base64;
	}

}
