/*
 * Wraps Base64 encoding and decoding: java.util's MIME coder serves the stream methods and string
 * decoding, and Bouncy Castle's encoder produces strings with no line breaks. The string methods
 * print failures rather than throw them.
 */
package cn.org.bjca.client.utils;

import org.bouncycastle.util.encoders.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.Base64;

public class Base64Util {

	public void base64Encode(InputStream inputstream, OutputStream outstream)throws IOException {
		// Reads the whole input into memory, then writes lines of at most 76 characters joined by
		// '\n', plus a final newline.
		outstream.write(Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(inputstream.readAllBytes()));
		outstream.write('\n');
	}
	
	public void base64Decode(InputStream inputstream, OutputStream outstream)throws IOException {
		outstream.write(Base64.getMimeDecoder().decode(inputstream.readAllBytes()));
	}

	public String BJS_EncodeBase64(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64Encoder encoder = new Base64Encoder();

		try {
			encoder.encode(in, 0, in.length, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = out.toString();
		return result;
	}

	/**
	 * Encodes only the first len bytes of in.
	 */
	public String BJS_EncodeBase64(byte[] in, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64Encoder encoder = new Base64Encoder();

		try {
			encoder.encode(in, 0, len, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = out.toString();
		return result;
	}

	
	public byte[] BJS_DecodeBase64(String in) {
		byte out[] = null;
		try {
			// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks;
			// malformed or null input is caught and gives null.
			out = Base64.getMimeDecoder().decode(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}

}
