/*
 * Decrypts enveloped files and passes symmetric, hash and counter-signature calls through to the
 * SecurityEngine held in safeEng. decodeEnvelopedFile decrypts inputs under 5 MB whole in memory.
 * For inputs from 5 MB to 1 GB it scans for fixed byte patterns that it labels RSA or ECC and
 * reads the encrypted key, the IV and the content length at offsets relative to those patterns. It
 * has the engine recover the key and hands the ciphertext offset and length to decFileCBC.
 * decFileCBC streams the ciphertext in 1 MB chunks, carries the CBC IV from chunk to chunk and
 * appends the plaintext to the output file.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.utils.HashUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class DefaultSecurityEngineDeal extends SecurityEngineDeal {

	/**
	 * Starts as null. Every cryptographic step in this class goes through it, including the
	 * server-certificate check that gates file decryption.
	 */
	private SecurityEngine safeEng = null;

	/**
	 * Rejects a length parsed from the file that is negative or longer than the bytes left to
	 * read. Because it throws, the caller's catch turns the failure into a false result.
	 */
	private static void checkLength(long length, long available) throws ParameterInvalidException {
		if (length < 0 || length > available) {
			throw new ParameterInvalidException("envelope length is invalid");
		}
	}

	/**
	 * Returns true only when every chunk decrypts and is written; failures are logged and give
	 * false. pulCipherLen is the file offset where ciphertext starts and outDataEnclen is the
	 * ciphertext length. The contents of pbyIV are overwritten as decryption advances.
	 */
	private boolean decFileCBC(String Algorithm, byte[] pbyPriKey, byte[] pbyIV, long pulCipherLen, int outDataEnclen,
			String InPfilename, String OutPfileName) {
		try {
			byte[] outData = null;
			boolean flag;
			File file;
			// Count of trailing bytes in each chunk that become the next IV. It is 16 for ECC and
			// 8 for RSA, the same as the IV sizes decodeEnvelopedFile builds.
			int rivLen=0;
			try {
				if ("ECC".equals(Algorithm)) {
					rivLen = 16;
				} else if ("RSA".equals(Algorithm)) {
					rivLen = 8;
				}			
				flag = false;
				file = new File(InPfilename);
				// decodeEnvelopedFile only calls this method for inputs of at least 5 MB, so from
				// there only this streaming branch runs.
				if (file.length() >= 5 * 1024 * 1024l) {
					if (file.length() > 1024 * 1024 * 1024l) {
						LoggerUtil.errorlog("The file is larger than 1024M");
						return false;
					}
					// 按 1M 分块读取
					int bufsize = 1024 * 1024;
					long range = outDataEnclen / bufsize;
					byte[] inByteOne = new byte[bufsize];
					byte[] outByte = null;
					int remainder = outDataEnclen % bufsize;
					byte inByte[] = new byte[remainder];
					// The length is non-negative after checkLength, so this branch always runs:
					// the last full chunk is merged with the remainder. Example: 3,500,000 bytes
					// gives range 3 and remainder 354,272. The loop then handles 2 chunks of
					// 1,048,576 bytes and the final read takes 1,402,848 bytes.
					if (remainder >= 0) {
						range = range - 1;
						inByte = new byte[remainder + bufsize];
					}
					RandomAccessFile in = null;
					FileOutputStream out = null;
					try {
						File outFile = new File(OutPfileName);
						if (outFile.exists()) {
							// The output is opened in append mode, so existing content is removed
							// first.
							outFile.delete();
						}
						in = new RandomAccessFile(file, "r");
						out = new FileOutputStream(outFile, true);
						in.seek(pulCipherLen);
						for (int i = 0; i < range; i++) {
							in.read(inByteOne);
							byte[] ivTmp = new byte[16];
							System.arraycopy(inByteOne, 0, ivTmp, 0, 16);
							if ("ECC".equals(Algorithm)) {
								// Inner chunks are decrypted without padding because padding sits
								// only at the end of the ciphertext.
								outByte = safeEng.symmDecryptDataCBCSM4NoPadding(pbyPriKey, pbyIV, inByteOne);
							} else if ("RSA".equals(Algorithm)) {
								outByte = safeEng.symmDecryptDataCBCNoPadding(pbyPriKey, pbyIV, inByteOne);
							}
							if (outByte == null) {
								LoggerUtil.errorlog("解密失败");
								return false;
							}
							out.write(outByte);
							System.arraycopy(outByte, 0, ivTmp, 0, 16);
							// CBC chaining: the last cipher block of this chunk is the IV for the
							// next chunk.
							System.arraycopy(inByteOne, bufsize-rivLen, pbyIV, 0, pbyIV.length);
						}
						in.read(inByte);
						System.arraycopy(inByteOne, bufsize-rivLen, pbyIV, 0, pbyIV.length);
						if ("ECC".equals(Algorithm)) {
							// The final piece holds the padding, so it uses the padded decrypt
							// call.
							outByte = safeEng.symmDecryptDataCBCSM4(pbyPriKey, pbyIV, inByte);
						} else if ("RSA".equals(Algorithm)) {
							outByte = safeEng.symmDecryptDataCBC(pbyPriKey, pbyIV, inByte);
						}
						if (outByte == null) {
							LoggerUtil.errorlog("解密失败");
							return false;
						}
						out.write(outByte);
						return true;
					} catch (Exception e) {
						LoggerUtil.errorlog("读取文件发生异常 :", e);
						return false;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							}
						}
					}
				} else {
					// Whole-file path: the entire input file is decrypted with the given IV, with
					// no offset applied.
					FileUtil filUtil = new FileUtil();
					byte[] inData = filUtil.readFile(InPfilename);
					if (inData == null)
						return flag;
					if ("ECC".equals(Algorithm)) {
						outData = safeEng.symmDecryptDataCBCSM4(pbyPriKey, pbyIV, inData);
					} else if ("RSA".equals(Algorithm)) {
						outData = safeEng.symmDecryptDataCBC(pbyPriKey, pbyIV, inData);
					}
					if (outData == null)
						return false;
					// writeFile returning 0 counts as success.
					if (0 == filUtil.writeFile(outData, OutPfileName)) {
						flag = true;
					}

				}
			} catch (Exception e) {
				LoggerUtil.errorlog("数字信封加密文件发生异常 :", e);
				flag = false;
			}
			return flag;
		} catch (Throwable undeclared) {
			// Any throwable is handed to rethrow$ and the result thrown, so checked exceptions
			// pass out without being declared.
			throw rethrow$(undeclared);
		}
	}

	@Override
	public boolean decodeEnvelopedFile(String inFile, String outFile) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, InitException, CommonClientException {
		boolean flag = false;
		// An empty uid makes the three-argument method use the engine's default private key rather
		// than one picked by uid.
		flag = decodeEnvelopedFile("", inFile, outFile);
		return flag;
	}

	public boolean decodeEnvelopedFile(String uid, String inFile, String outFile)
			throws ParameterTooLongException, ParameterInvalidException, InitException, CommonClientException {
		try {
			boolean flag = false;
			File inEnFile = new File(inFile);
			File outFiles = new File(outFile);
			if (!inEnFile.exists()) {
				throw new InitException("inFile is not exist");
			}
			// 输出文件不存在时创建
			if (!outFiles.exists()) {
				try {
					outFiles.createNewFile();
				} catch (IOException e) {
					throw new InitException("outFile path is not exist");
				}
			}
			// Decryption stops with an InitException when the engine returns no server
			// certificate.
			if (safeEng.getServerCertificate() == null) {
				throw new InitException("Get Instance fail");
			}
			long len = inEnFile.length();
			FileUtil filUtil = new FileUtil();
			if (len < 5 * 1024 * 1024l) {
				byte[] originData = null;
				if (uid != null && !uid.equals("")) {				
					try {
						// With a uid, the file is Base64-encoded and decoded by
						// decodeP7Envelope_littleData. Any failure there is rethrown as
						// ParameterInvalidException.
						originData = decodeP7Envelope_littleData(uid, base64Encode(filUtil.readFile(inFile)));
					} catch (Exception e) {
						LoggerUtil.errorlog("decodeP7Envelope_littleData exception : " + e);
						throw new ParameterInvalidException("decodeP7Envelope_littleData exception : " + e);
					}
				} else {
					originData = safeEng.decodeEnvelopedData(filUtil.readFile(inFile));
				}			
				if (originData != null) {
					filUtil.writeFile(originData, outFile);
					flag = true;
				}
			} else {
				// Files over 1 GB are refused with an exception, whereas the streaming helper
				// returns false in that case.
				if (len > 1024 * 1024 * 1024) {
					LoggerUtil.errorlog("The file is larger than 1024M");
					throw new ParameterTooLongException("The file is larger than 1024M");
				}
				RandomAccessFile outer = null;
				try {
					outer = new RandomAccessFile(inEnFile, "r");
					String Algorithm = "";
					byte[] pbyPriKey;
					int tag4ID4ENC = 0;
					// Each offset is tried until one of two 11-byte patterns matches. tag4ID4ENC
					// ends at the match offset. With no match, Algorithm stays empty, the
					// exception below is caught, and the method returns false.
					byte[] buffer = new byte[] { (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48,
							(byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x01 };
					byte[] eccBuffer = new byte[] { (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x81, (byte) 0x1C,
							(byte) 0xCF, (byte) 0x55, (byte) 0x01, (byte) 0x82, (byte) 0x2D, (byte) 0x03 };
					byte[] Buffer = new byte[buffer.length];
					for (int i = 0; i < outer.length(); i++) {
						outer.seek(i);
						outer.read(Buffer);
						if (Arrays.equals(buffer, Buffer)) {
							Algorithm = "RSA";
							break;
						} else if (Arrays.equals(eccBuffer, Buffer)) {
							Algorithm = "ECC";
							break;
						}
						tag4ID4ENC++;
					}
					int ridLEN = 0;
					if ("RSA".equals(Algorithm)) {
						byte[] inByteRecipientEncAlg = new byte[1];
						// Skips the 11-byte pattern plus three more bytes to reach the length byte
						// of the encrypted key.
						ridLEN = tag4ID4ENC + 11 + 2 + 1;
						outer.seek(ridLEN);
						outer.read(inByteRecipientEncAlg);
						byte[] byteArrE = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrE[3] = inByteRecipientEncAlg[0];
						// The low four bits give how many length bytes follow, as in DER long-form
						// lengths. For example 0x82 means two bytes follow.
						int encLen = ArrayByteUtil.byteToInt(byteArrE) & 0x0f; // lengthTag
						byte[] length = new byte[encLen];
						outer.read(length);

						byte[] byteArrC = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						// Example: 0x82 0x01 0x00 gives encLen 2 and c_len 256; 0x81 0x80 gives
						// 128.
						if (encLen == 2) {
							byteArrC[2] = length[0];
							byteArrC[3] = length[1];
						} else {
							byteArrC[3] = length[0];
						}
						int c_len = ArrayByteUtil.byteToInt(byteArrC); // length
						checkLength(c_len, outer.length() - outer.getFilePointer());

						byte[] inByteEnCrptKlue = new byte[c_len];
						outer.read(inByteEnCrptKlue);
						if (uid != null && !uid.equals("")) {
							// With a uid, the key is decrypted with the private key chosen by uid;
							// otherwise the engine's default key is used.
							pbyPriKey = safeEng.priKeyDecryptByUid(uid.getBytes(), inByteEnCrptKlue);
						} else {
							pbyPriKey = safeEng.priKeyDecrypt(inByteEnCrptKlue);
						}
						// Scans forward from the end of the encrypted key for this 10-byte
						// pattern. When it is not found the scan restarts its offsets from zero.
						byte[] encalgBuffter = new byte[] { (byte) 0x06, (byte) 0x08, (byte) 0x2A,
								(byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D,
								(byte) 0x03, (byte) 0x07 };
						byte[] encalgBuffer = new byte[encalgBuffter.length];
						long octealgLen = outer.getFilePointer();
						for (; octealgLen < outer.length(); octealgLen++) {
							outer.seek(octealgLen);
							outer.read(encalgBuffer);
							if (Arrays.equals(encalgBuffter, encalgBuffer)) {
								break;
							}
						}
						// 未找到算法标识时从文件头开始
						if (octealgLen >= outer.length()) {
							octealgLen = 0;
						}
						long pbyIVLen = 0;
						pbyIVLen = octealgLen + encalgBuffter.length;
						// IV
						byte[] pbyIV = new byte[8];
						outer.seek(pbyIVLen);
						byte[] byteOne = new byte[1];
						outer.read(byteOne);
						byte[] asnTag48 = new byte[] { (byte) 0x30 };
						byte[] asnTag4 = new byte[] { (byte) 0x04 };
						// A 0x30 byte puts the 8-byte IV 4 bytes past the pattern and moves the
						// cursor 12 bytes (4 + 8). A 0x04 byte puts it 2 bytes past and moves 10
						// (2 + 8).
						if (Arrays.equals(byteOne, asnTag48)) {
							outer.seek(pbyIVLen + 4);
							pbyIVLen = pbyIVLen + 12;
						} else if (Arrays.equals(byteOne, asnTag4)) {
							outer.seek(pbyIVLen + 2);
							pbyIVLen = pbyIVLen + 10;
						}
						outer.read(pbyIV);

						// 定义密文长度
						long c_pulCipherLen = pbyIVLen + 1;
						outer.seek(c_pulCipherLen);
						byte[] inByteEncryptedContent = new byte[1];
						outer.read(inByteEncryptedContent);
						// C 长度
						byte[] byteArrC1 = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrC1[3] = inByteEncryptedContent[0];
						int encConentLen = ArrayByteUtil.byteToInt(byteArrC1) & 0x0f; // lengthTag
						byte[] lengthBytes = new byte[encConentLen];
						outer.read(lengthBytes);
						// lengthBytes
						byte[] bytVel = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						// At most four length bytes fit in an int.
						checkLength(lengthBytes.length, bytVel.length);
						// Right-aligns the length bytes big-endian. Example: 0x5B 0x8D 0x80
						// becomes 0x005B8D80 = 6,000,000.
						for (int z = 0; z < lengthBytes.length; z++) {
							bytVel[3 - z] = lengthBytes[lengthBytes.length - 1 - z];
						}
						int c_pulEnCrypedContentLen = ArrayByteUtil.byteToInt(bytVel);
						// The file pointer now sits at the first ciphertext byte; that offset goes
						// to decFileCBC.
						long pulCipherLen = outer.getFilePointer();
						checkLength(c_pulEnCrypedContentLen, outer.length() - pulCipherLen);
						flag = decFileCBC("RSA", pbyPriKey, pbyIV, pulCipherLen, c_pulEnCrypedContentLen, inFile,
								outFile);
					} else if ("ECC".equals(Algorithm)) {
						byte[] inByteRecipientEncAlg = new byte[1];
						ridLEN = tag4ID4ENC + 11 + 2 + 1;
						outer.seek(ridLEN);
						outer.read(inByteRecipientEncAlg);
						// C 解密
						byte[] byteArrE = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrE[3] = inByteRecipientEncAlg[0];
						// The ECC key length is the single byte itself, not the long form: 0x70
						// gives 112 bytes.
						int c_len = ArrayByteUtil.byteToInt(byteArrE); // length
						checkLength(c_len, outer.length() - outer.getFilePointer());

						byte[] inByteEnCrptKlue = new byte[c_len];
						outer.read(inByteEnCrptKlue);
						if (uid != null && !uid.equals("")) {
							pbyPriKey = safeEng.priKeyDecryptByUid(uid.getBytes(), inByteEnCrptKlue);
						} else {
							pbyPriKey = safeEng.priKeyDecrypt(inByteEnCrptKlue);
						}
						/*
						 * =========================== 遍历开始 ==================================
						 */
						byte[] encalgBuffte = new byte[] { (byte) 0x06, (byte) 0x07, (byte) 0x2A, (byte) 0x81, (byte) 0x1C,
								(byte) 0xCF, (byte) 0x55, (byte) 0x01, (byte) 0x68 };
						byte[] encAlgBuffer = new byte[9];
						byte[] encalgBuffteA = new byte[10];
						encalgBuffteA[0] = (byte) 0x06;
						encalgBuffteA[1] = (byte) 0x08;
						encalgBuffteA[2] = (byte) 0x2A;
						encalgBuffteA[3] = (byte) 0x81;
						encalgBuffteA[4] = (byte) 0x1C;
						encalgBuffteA[5] = (byte) 0xCF;
						encalgBuffteA[6] = (byte) 0x55;
						encalgBuffteA[7] = (byte) 0x01;
						encalgBuffteA[8] = (byte) 0x68;
						int tag4ID4EncLow = 9;
						encalgBuffteA[9] = (byte) 0x02;
						byte[] encalgBuffterB = new byte[10];
						byte[] pbyIV = null;
						long tag4ID4EncPos = outer.getFilePointer();
						for (; tag4ID4EncPos < outer.length(); tag4ID4EncPos++) {
							outer.seek(tag4ID4EncPos);
							outer.read(encAlgBuffer);
							if (Arrays.equals(encalgBuffte, encAlgBuffer)) {
								break;
							}
							outer.seek(tag4ID4EncPos);
							outer.read(encalgBuffterB);
							if (Arrays.equals(encalgBuffteA, encalgBuffterB)) {
								tag4ID4EncLow = 10;
								break;
							}
						}
						// 未找到算法标识时从文件头开始
						if (tag4ID4EncPos >= outer.length()) {
							tag4ID4EncPos = 0;
							tag4ID4EncLow = 0;
						}
						/*
						 * =========================== 遍历结束
						 * ==================================
						 */

						pbyIV = new byte[16];
						// The 16-byte IV starts 2 bytes past the pattern. The content length byte
						// follows at ivPos + 2 + 16 + 1.
						long ivPos = tag4ID4EncPos + tag4ID4EncLow;
						outer.seek(ivPos + 2);
						outer.read(pbyIV);
						long pul_CipherLen = 0;
						pul_CipherLen = ivPos + 18 + 1;
						outer.seek(pul_CipherLen);
						byte[] inByteEncryptedContent = new byte[1];
						outer.read(inByteEncryptedContent);
						// C 长度
						byte[] byteArrC1 = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrC1[3] = inByteEncryptedContent[0];
						int encConentLen = ArrayByteUtil.byteToInt(byteArrC1) & 0x0f; // lengthTag
						byte[] lengthBytes = new byte[encConentLen];
						outer.read(lengthBytes);
						// lengthBytes
						byte[] bytVel = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
						checkLength(lengthBytes.length, bytVel.length);
						for (int z = 0; z < lengthBytes.length; z++) {
							bytVel[3 - z] = lengthBytes[lengthBytes.length - 1 - z];
						}
						int len_Data = ArrayByteUtil.byteToInt(bytVel);
						long pulCipherLen = outer.getFilePointer();
						checkLength(len_Data, outer.length() - pulCipherLen);
						// The 16-byte IV and the ciphertext offset are handed to the streaming
						// decryptor.
						flag = decFileCBC("ECC", pbyPriKey, pbyIV, pulCipherLen, len_Data, inFile, outFile);
					} else {
						// Caught just below, so an unrecognised file gives false instead of an
						// exception.
						throw new ParameterInvalidException("get Algorithm ID fail");
					}
				} catch (Exception e) {
					// Any failure in the large-file path, including checkLength rejections, is
					// logged and returns false.
					LoggerUtil.errorlog("decodeEnvelopedFile exception !", e);
					flag = false;
				}finally {
					if (outer != null) {
						try {
							outer.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("decodeEnvelopedFile exception !", e);
						}
					}
				}
			}

			return flag;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * The four symmetric methods pass their arguments to the engine unchanged.
	 */
	@Override
	public byte[] symmEncryptData(byte[] data, byte[] symmKey, int algID) throws CommonClientException {
		return safeEng.symmEncryptData(data, symmKey, algID);
	}

	@Override
	public byte[] symmDecryptData(byte[] encData, byte[] symmKey, int algID) throws CommonClientException {
		return safeEng.symmDecryptData(encData, symmKey, algID);
	}

	@Override
	public byte[] symmEncryptDataIsPadding(byte[] data, byte[] symmKey, int algID, byte[] IV, boolean flag)
			throws CommonClientException {
		return safeEng.symmEncryptDataIsPadding(data, symmKey, algID, IV, flag);
	}

	@Override
	public byte[] symmDecryptDataIsPadding(byte[] encData, byte[] symmKey, int algID, byte[] IV, boolean flag)
			throws CommonClientException {
		return safeEng.symmDecryptDataIsPadding(encData, symmKey, algID, IV, flag);
	}

	/**
	 * With pulDPK, it is Base64-decoded, queried through getCertInfo with 33, and the result goes
	 * to HashUtil.hash as the third argument. Without it, null is passed. Any exception is logged
	 * and null returned.
	 */
	@Override
	public byte[] hashData(String algID, byte[] inData, String pulDPK) {
		byte[] pulDGT = null;
		try {
			if (pulDPK != null) {
				byte[] coreByte = null;
				coreByte = safeEng.base64Decode(pulDPK);
				byte[] PBK1 = safeEng.getCertInfo(coreByte, 33);
				pulDGT = HashUtil.hash(algID, inData, PBK1);
			} else {
				pulDGT = HashUtil.hash(algID, inData, null);
			}
		} catch (Exception e) {
			LoggerUtil.debuglog("hashData exception !", e);
			LoggerUtil.errorlog("hashData exception !", e);
		}
		return pulDGT;
	}

	@Override
	public String generatP7CounterSign(String inDataBase64) throws CommonClientException {
		// A null input returns null; otherwise the input is Base64-decoded for the engine and its
		// output Base64-encoded.
		Base64Util base64Util = new Base64Util();
		if (inDataBase64 == null)
			return null;
		byte[] outData = safeEng.generatP7CounterSign(base64Util.BJS_DecodeBase64(inDataBase64));
		return base64Util.BJS_EncodeBase64(outData);
	}

	@Override
	public String verifyP7CounterSign(byte[] signData) throws CommonClientException {
		// A null signature returns null without calling the engine.
		if (signData == null)
			return null;
		return safeEng.verifyP7CounterSign(signData);
	}
}
