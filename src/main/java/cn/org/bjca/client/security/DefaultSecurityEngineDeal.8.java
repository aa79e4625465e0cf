package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.LocalCipherUtil;
import cn.org.bjca.security.SecurityUtil;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DefaultSecurityEngineDeal extends SecurityEngineDeal {
	private SecurityEngine safeEng = null;

	@Override
	public boolean genBJTKey(String certSN) throws CommonClientException {
		try {
			byte certSNbyte[] = certSN.getBytes(PropertiesConfig
					.getEncoding());
			return safeEng.genBJTKey(certSNbyte);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getHashAlg()
			throws CommonClientException {
		try {
			byte algres[] = safeEng.getHashAlg();
			return new String(algres, PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :"
					+ PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :"
					+ PropertiesConfig.getEncoding(), e);
		}
		return null;
	}

	@Override
	public boolean saveCertReqInfo(String reqToEncodeBase64,
			String template)
			throws CommonClientException {
		return safeEng.saveCertReqInfo(reqToEncodeBase64, template);
	}

	@Override
	public String getCertReqInfoList(String templateID,
			int startNum, int pageSize)
			throws CommonClientException {
		return safeEng
				.getCertReqInfoList(templateID, startNum, pageSize);
	}

	@Override
	public String signDataByID(String uid, String srcData)
			throws CommonClientException {
		return safeEng.signDataByID(uid, srcData);
	}

	@Override
	public String signHashDataByID(String uid, byte[] hash)
			throws CommonClientException {
		return safeEng.signHashDataByID(uid, hash);
	}

	@Override
	public boolean verifySignedDataByID(String uid, String unsigned,
			String signed) throws CommonClientException {
		return safeEng.verifySignedDataByID(uid, unsigned, signed);
	}

	@Override
	public boolean verifySignedHashDataByID(String uid, byte[] hash,
			String signed) throws CommonClientException {
		return safeEng.verifySignedHashDataByID(uid, hash, signed);
	}

	@Override
	public String getCertByID(String uid) throws CommonClientException {
		return safeEng.getCertByID(uid);
	}

	@Override
	public String getCertReqInfoTotal(String templateID)
			throws CommonClientException {
		return safeEng.getCertReqInfoTotal(templateID);
	}

	@Override
	public String getCertReqInfoByID(String serialNumber)
			throws CommonClientException {
		return safeEng.getCertReqInfoByID(serialNumber);
	}

	@Override
	public byte[] initKey() throws CommonClientException {
		byte[] randomNumber = safeEng.genRandom(24);
		byte[] cert = safeEng.getServerCertificate();
		byte[] initEnvelopedData = safeEng.encodeEnvelopedData(cert,
				randomNumber);
		return initEnvelopedData;
	}

	@Override
	public byte[] authRequest(byte abyte0[], byte abyte1[])
			throws UnsupportedEncodingException,
			CommonClientException {
		byte cRandomNumber[] = null;
		cRandomNumber = safeEng.decodeEnvelopedData(abyte1);

		String randoms[] = new String(abyte0, "UTF-8").split(",");
		byte buf[] = randoms[0].getBytes("UTF-8");
		byte random1[] = new byte[15];
		if (buf.length > 15)
			System.arraycopy(buf, 0, random1, 0, 15);
		else
			System.arraycopy(buf, 0, random1, 0, buf.length);
		byte buf2[] = randoms[1].getBytes();
		byte random2[] = new byte[15];
		System.arraycopy(buf2, 3, random2, 0, 15);
		byte realData1[] = new byte[15];
		for (int i = 0; i < 15; i++) {
			realData1[i] = (byte) (random2[i] ^ random1[i]);
		}
		return safeEng.symmEncryptData(cRandomNumber, realData1);
	}

	@Override
	public String signDataByP7DetachForMOFJit(byte[] inData)
			throws CommonClientException {
		byte[] outbyte = safeEng.signDataByP7DetachForMOFJit(inData);
		return new String(outbyte);
	}

	@Override
	public String verifySignedDataByP7DetachForMOFJit(byte[] origin,
			String derInSignature) throws CommonClientException {
		return safeEng.verifySignDataByP7DetachForMOFJit(origin,
				derInSignature);
	}

	@Override
	public String signDataByP7DetachForJit(byte[] inData)
			throws CommonClientException {
		byte[] outbyte = safeEng.signDataByP7DetachForJit(inData);
		return new String(outbyte);
	}

	@Override
	public String verifySignedDataByP7DetachForJit(byte[] origin,
			String derInSignature) throws CommonClientException {
		return safeEng.verifySignedDataByP7DetachForJit(origin,
				derInSignature);
	}

	@Override
	public byte[] encodeEnvelopedDataForJit(String derCertInCert,
			byte[] inbyte) throws CommonClientException {
		return safeEng.encodeEnvelopedDataForJit(derCertInCert, inbyte);
	}

	@Override
	public byte[] decodeEnvelopedDataForJit(byte[] inbyte)
			throws CommonClientException {
		return safeEng.decodeEnvelopedDataForJit(inbyte);
	}

	@Override
	public String verifySignedDataPkcs7_detach_hash_ForCPIC(byte[] origin,
			byte[] signed) throws CommonClientException {
		return safeEng.verifySignedDataPkcs7_detach_hash_ForCPIC(origin,
				signed);
	}

	@Override
	public byte[][] verifyAndDecodeP7SignEnvelop(String enc_char,
			String p7SignEnvelope, boolean isHash)
			throws Exception {
		LoggerUtil.debuglog("接口传入参数：[uid=" + enc_char
				+ ",p7SignEnvelope=" + p7SignEnvelope
				+ "]");
		if (enc_char == null || p7SignEnvelope == null
				|| enc_char.length() == 0
				|| p7SignEnvelope.length() == 0) {
			LoggerUtil.errorlog("接口传入参数错误：[uid=" + enc_char
					+ ",p7SignEnvelope=" + p7SignEnvelope
					+ "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		byte[] uid = enc_char.getBytes(PropertiesConfig
				.getEncoding());
		byte[] data2 = base64Decode(p7SignEnvelope);
		byte[][] datas = safeEng.verifyAndDecodeP7SignEnvelop(uid,
				data2);
		if (datas != null && datas[0] != null && isHash) {
			SecurityUtil s = SecurityUtil.getInstance();
			byte[][] hashByP7 = s.getHashDataFromP7Sign(data2);
			if (hashByP7 != null && hashByP7[0] != null) {
				LoggerUtil.debuglog("接口verifyAndDecodeP7SignEnvelop从P7签名信封中获取摘要数据为："
						+ Arrays.toString(hashByP7[0]));
			}
			byte[] hashByData = s.hashByData("SM3", datas[0]);
			LoggerUtil
					.debuglog("接口verifyAndDecodeP7SignEnvelop从数据计算摘要数据为："
							+ Arrays.toString(hashByData));

			if (!Arrays.equals(hashByP7 == null ? null : hashByP7[0], hashByData)) {
				LoggerUtil
						.errorlog("接口verifyAndDecodeP7SignEnvelop从P7签名信封中获取摘要数据"
								+ Arrays.toString(hashByP7)
								+ "和从数据计算所得摘要信息"
								+ Arrays.toString(hashByData) + "不匹配");
				datas = new byte[][] { ArrayByteUtil.intToByte(-17) }; // 摘要与原始数据不匹配
			}
		}
		return datas;
	}

	/**
	 * attachdata验签
	 */
	@Override
	public int verifySignedDataByP7AttachWithHash(String signed_attachdata)
			throws CommonClientException {
		if (signed_attachdata == null || "".equals(signed_attachdata)) {
			LoggerUtil.errorlog("接口传入参数错误：[pkcs7SignedData="
					+ signed_attachdata + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		byte[] signed = base64Decode(signed_attachdata);
		return safeEng.verifySignedDataByP7AttachWithHash(signed);
	}

	// 获取日志级别
	@Override
	public String getLogLevel() throws CommonClientException {
		return safeEng.getLogLevel();
	}

	// 设置日志级别
	@Override
	public boolean setLogLevel(String logLevel) throws CommonClientException {
		return safeEng.setLogLevel(logLevel);
	}

	// 利用系统日志服务方式启用和关闭日志
	@Override
	public boolean setSyslog(String syslogname, int facility)
			throws CommonClientException {
		return safeEng.setSyslog(syslogname, facility);
	}

	// 重新加载metrics日志
	@Override
	public boolean reloadMetricsLog(boolean isClientValueObject)
			throws CommonClientException {
		return safeEng.reloadMetricsLog(isClientValueObject);
	}

	// 标准时间戳请求create接口调用
	@Override
	public String createStandardTSRequest(byte[] pInData, boolean cert)
			throws CommonClientException {
		byte[] result = safeEng.createStandardTSRequest(pInData, cert);
		if (result != null && result.length > 0) {
			return base64Encode(result);
		} else {
			return null;
		}
	}

	// 标准时间戳create接口调用
	@Override
	public String createStandardTS(String inRequest)
			throws CommonClientException {
		String result = null;
		if (inRequest == null || inRequest.length() == 0) {
			LoggerUtil.errorlog("接口createStandardTS调用错误，参数传入为空[inData="
					+ inRequest + "]");
			return result;
		}
		byte[] in = base64Decode(inRequest);
		byte[] out = safeEng.createStandardTS(in);
		if (out != null && out.length > 0) {
			result = base64Encode(out);
		} else {
			LoggerUtil.errorlog("接口createStandardTS调用错误，服务返回数据为空");
		}
		return result;
	}

	// 标准时间戳验证接口调用
	@Override
	public int verifyStandardTS(String ts, byte[] pInData)
			throws CommonClientException {
		if (ts == null || ts.length() == 0 || pInData == null
				|| pInData.length == 0) {
			LoggerUtil.errorlog("接口verifyStandardTS调用错误，参数传入为空[timeStamp="
					+ ts + "，originalData=" + pInData
					+ "]");
			return -1;
		}
		byte[] in = base64Decode(ts);
		return safeEng.verifyStandardTS(in, pInData);
	}

	// 获取标准时间戳相关信息接口
	@Override
	public String getStandardTSInfo(String ts, int type)
			throws CommonClientException {
		if (ts == null || ts.length() == 0) {
			LoggerUtil.errorlog("接口verifyStandardTS调用错误，参数传入为空[timeStamp="
					+ ts + "，type=" + type + "]");
			return null;
		}
		byte[] in = base64Decode(ts);
		return safeEng.getStandardTSInfo(in, type);
	}

	/**
	 * 生成SM2密钥对
	 */
	@Override
	public byte[] SG_generateKeyPair() throws SVSConnectException, CommonClientException,
			UnsupportedEncodingException {
		return safeEng.SG_generateKeyPair();
	}

	/**
	 * SM2公钥加密操作
	 */
	@Override
	public byte[] SG_SM2EncData(byte[] publicKey, byte[] data) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (publicKey == null || "".equals(publicKey) || data == null || "".equals(data)) {
			LoggerUtil
					.errorlog("接口传入参数错误：[publicKey=" + publicKey + "&&data=" + data + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		// 取公钥的64字节（去掉0x04前缀）
		if (publicKey.length == 64) {
		} else if (publicKey.length == 65 && publicKey[0] == 4) {
			byte[] key = new byte[64];
			System.arraycopy(publicKey, 1, key, 0, 64);
			publicKey = key;
		} else {
			throw new IllegalArgumentException("publicKey is wrong format!key length is " + publicKey.length);
		}
		return safeEng.SG_SM2EncData(publicKey, data);
	}

	/**
	 * SM2私钥解密操作
	 */
	@Override
	public byte[] SG_SM2DecData(byte[] privateKey, byte[] encryptedData) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (privateKey == null || "".equals(privateKey) || encryptedData == null || "".equals(encryptedData)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[privateKey=" + privateKey + "&&encryptedData=" + encryptedData + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.SG_SM2DecData(privateKey, encryptedData);
	}

	/**
	 * SM3摘要的Update过程
	 */
	@Override
	public void SG_SM3UpDate(byte[] in) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException,
			CommonClientException, UnsupportedEncodingException {
		if (in == null || "".equals(in)) {
			LoggerUtil.errorlog("接口传入参数错误：[in=" + in + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		safeEng.SG_SM3UpDate(in);
	}

	/**
	 * SM3摘要的Final过程
	 */
	@Override
	public byte[] SG_SM3Final() throws SVSConnectException, CommonClientException, UnsupportedEncodingException {
		return safeEng.SG_SM3Final();
	}

	/**
	 * SM4ECB加密
	 */
	@Override
	public byte[] SG_EncECBData(byte[] keyBytes, byte[] plainText) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (keyBytes == null || "".equals(keyBytes) || plainText == null || "".equals(plainText)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[keyBytes=" + keyBytes + "&&plainText=" + plainText + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.symmEncryptData(keyBytes, plainText, 401);
	}

	/**
	 * SM4ECB解密
	 */
	@Override
	public byte[] SG_DecECBData(byte[] keyBytes, byte[] cipherText) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (keyBytes == null || "".equals(keyBytes) || cipherText == null || "".equals(cipherText)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[keyBytes=" + keyBytes + "&&cipherText=" + cipherText + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.symmDecryptData(keyBytes, cipherText, 401);
	}

	@Override
	public boolean decryptFileLocal(String encrptFilePath, String privateKeyPath, String outFilePath)
			throws CommonClientException {
		return LocalCipherUtil.decryptFileLocal(encrptFilePath, privateKeyPath, outFilePath);
	}
}
