/*
 * Decodes a fixed Base64 P7 structure, runs two header checks on it and prints each boolean. Both
 * checks read byte 1 and keep its low four bits as the number of length bytes that follow. That
 * count gives either the declared content length or the position just after the outer header. The
 * SecurityEngineDeal instance is used only for its Base64 decoder.
 */
package cn.org.bjca.client.test.YDZHTB;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.util.Arrays;

public class YDVerifyP7 {
	public static void main(String[] args) throws SVSConnectException, ApplicationNotFoundException, InitException {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("rsa");
		byte[] file = sed.base64Decode("MIIBSgYKKoEcz1UGAQQCA6CCATowggE2AgEAMYHyMIHvAgEAMF0wTzELMAkGA1UEBhMCQ04xHzAdBgNVBAoMFjlMTjAwMDAwMDAwMDE3NDI3NTM1NjkxHzAdBgNVBAsMFjlMTjAwMDAwMDAwMDE3NDI3NTM1NjkCCiLs5yhOQITD92MwDQYJKoEcz1UBgi0DBQAEfDB6AiEAtv/KojhBVn4/ausWc7oLiX4GS8DU/olEdX/CT/yYoiUCIQC7FbDN3VjVry12zDujS7aSXcAaPakoK6T7od7D75KzzQQgOYCo/ycHtu7BL3mXy1Nz3szwgQVcgdmUaDtuAWrtPG0EEJtXZGlIAQzEH4p4mea0jVYwPAYKKoEcz1UGAQQCATAcBggqgRzPVQFoAgQQBQCBZkMdGXmS9w4BkBMSp4AQsJ3g7TYfrfaSSN2QvtJzJA==");
		boolean validP7Length = getValidP7Length(file);
		System.out.println(validP7Length);
		boolean isEnvelope = getIsEnvelope(file);
		System.out.println(isEnvelope);
	}

	// Checks that the total length matches the outer DER length field (long form)
	public static boolean getValidP7Length(byte[] file) {
		// Arrays of four bytes or fewer are rejected before any index is read.
		if (file == null || file.length <= 4) {
			return false;
		}
		int result = 0;
		byte[] length1 = { 0x00, 0x00, 0x00, 0x00 };
		length1[3] = file[1];
		int i = ArrayByteUtil.byteToInt(length1);
		// Example: a byte 1 of 0x82 gives 2, so bytes 2 and 3 form the length value, and the array
		// must be exactly 4 plus that value long to pass.
		result = i & 0x0F;
		byte[] temp = new byte[result];
		System.arraycopy(file, 2, temp, 0, result);
		byte[] length = { 0x00, 0x00, 0x00, 0x00 };
		// Copies the length bytes right-aligned into the four-byte buffer, with the last length
		// byte placed at index 3.
		for (int j = 0; j < temp.length; j++) {
			length[3 - j] = temp[temp.length - j - 1];

		}
		int value = ArrayByteUtil.byteToInt(length);
		if (file.length == (2 + value + result)) {
			return true;
		}
		return false;
	}

	// Checks whether the content type OID following the outer header is the SM2 enveloped data OID
	public static boolean getIsEnvelope(byte[] file) {
		// Uses the same short-input guard as getValidP7Length.
		if (file == null || file.length <= 4) {
			return false;
		}
		int result = 0;
		byte[] length1 = { 0x00, 0x00, 0x00, 0x00 };
		length1[3] = file[1];
		int i = ArrayByteUtil.byteToInt(length1);
		result = i & 0x0F;
		byte[] temp = new byte[12];
		// Reading starts right after the tag byte, the length byte and the length bytes. An array
		// shorter than that offset plus 12 makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(file, 2 + result, temp, 0, 12);
		if (Arrays.equals(
				temp,
				new byte[] { 0x06, 0x0A, 0x2A, (byte) 0x81, 0x1C,
						(byte) 0xCF, 0x55, 0x06, 0x01, 0x04, 0x02, 0x03 })) {
			return true;
		} else {
			return false;
		}
	}
}
