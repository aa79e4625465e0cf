package cn.org.bjca.client.utils;

import cn.org.bjca.client.framework.encoders.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64Util {

	public void base64Encode(InputStream inputstream, OutputStream outstream)throws IOException {
		BASE64Encoder base64encoder = new BASE64Encoder();
		base64encoder.encodeBuffer(inputstream, outstream);
	}
	
	public void base64Decode(InputStream inputstream, OutputStream outstream)throws IOException {
		BASE64Decoder base64decoder = new BASE64Decoder();
		base64decoder.decodeBuffer(inputstream, outstream);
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
		BASE64Decoder decoder = new BASE64Decoder();
		byte out[] = null;
		try {
			out = decoder.decodeBuffer(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}

}
