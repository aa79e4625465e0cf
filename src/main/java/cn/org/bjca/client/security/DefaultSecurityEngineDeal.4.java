package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.DigestUtil;
import cn.org.bjca.client.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.StringTokenizer;

public class DefaultSecurityEngineDeal extends SecurityEngineDeal {

	private SecurityEngine safeEng = null;

	@Override
	public String getAllCert() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllCert();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getPageCerts(int pageNo, int pageSize) throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getPageCerts(pageNo, pageSize);
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getConditionCerts(String certSN, String name, String validityTime, int pageNo, int pageSize)
			throws CommonClientException {
		byte fromSVS[] = null;
		byte[] bCertSN = null;
		byte[] bName = null;
		byte[] bValidityTime = null;
		try {
			bCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		try {
			bName = name.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		try {
			bValidityTime = validityTime.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		fromSVS = safeEng.getConditionCerts(bCertSN, bName, bValidityTime, pageNo, pageSize);
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public int getConditionCertsLength(String certSN, String name, String validityTime) throws CommonClientException {
		byte[] bCertSN = null;
		byte[] bName = null;
		byte[] bValidityTime = null;
		try {
			bCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		try {
			bName = name.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		try {
			bValidityTime = validityTime.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		return safeEng.getConditionCertsLength(bCertSN, bName, bValidityTime);
	}

	@Override
	public String signDataReAllInfo(String toSignData) throws CommonClientException {
		String base64Data = null;
		byte[] baSrc = null;
		try {
			baSrc = toSignData.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return null;
		}
		byte[] signData = safeEng.signDataReAllInfo(baSrc);
		if (signData != null) {
			base64Data = new String(signData);
		}
		return base64Data;
	}

	@Override
	public String signDataReAllInfo(byte[] toSignData) throws CommonClientException {
		String base64Data = null;
		byte[] signData = safeEng.signDataReAllInfo(toSignData);
		if (signData != null) {
			base64Data = new String(signData);
		}
		return base64Data;
	}

	@Override
	public int verifySignedDataByAllInfo(String toVerify) throws CommonClientException {
		byte[] baToVerify = null;
		try {
			baToVerify = toVerify.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return 9; // 输入异常
		}
		return safeEng.verifySignedDataByAllInfo(baToVerify);
	}

	@Override
	public int verifySignedDataByAllInfo(byte[] toVerify) throws CommonClientException {
		return safeEng.verifySignedDataByAllInfo(toVerify);
	}

	@Override
	public int deleteCert(String certSN) throws CommonClientException {
		byte[] baCertSN = null;
		try {
			baCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteCert(baCertSN);
	}

	@Override
	public String updateKeyCert(String KeyCert) throws CommonClientException {
		String base64Data = "";

		byte[] baKeyCert = null;
		try {
			baKeyCert = KeyCert.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		byte[] uKeyCert = safeEng.updateKeyCert(baKeyCert);

		if (uKeyCert != null) {
			base64Data = new String(uKeyCert);
		}
		return base64Data;
	}

	@Override
	public boolean saveKeyCertInfo(String keyCertSN, String keyCertInfo) throws CommonClientException {
		byte[] baKeyCertSN = null;
		byte[] baKeyCertInfo = null;
		try {
			baKeyCertSN = keyCertSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return false;
		}
		try {
			baKeyCertInfo = keyCertInfo.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return false;
		}
		return safeEng.saveKeyCertInfo(baKeyCertSN, baKeyCertInfo);
	}

	@Override
	public int deleteTempCert(String certSN) throws CommonClientException {
		byte[] baCertSN = null;
		try {
			baCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteTempCert(baCertSN);
	}

	@Override
	public int deleteTempKeyCertInfo(String keyCertSN) throws CommonClientException {
		byte[] baKeyCertSN = null;
		try {
			baKeyCertSN = keyCertSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteTempKeyCertInfo(baKeyCertSN);
	}

	@Override
	public String getAllTempCert() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllTempCert();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getAllTempKeyCertInfo() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllTempKeyCertInfo();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}


    @Override
    public int verifyTimeStamp(String timeStampRequest, byte[] timeStamp) throws CommonClientException {
        return safeEng.verifyTimeStamp(timeStampRequest, timeStamp);
    }

    @Override
    public int verifyTimeStampByCert(String timeStampRequest, String timeStampRequestCert, byte[] timeStamp)
            throws CommonClientException {
        return safeEng.verifyTimeStampByCert(timeStampRequest, timeStampRequestCert,
                timeStamp);
    }
	@Override
	public byte[] signHashedData(byte[] inHashedData) throws CommonClientException {
		return safeEng.signHashedData(inHashedData);
	}

	@Override
	public byte[] signHashedDataPkcs7_detach(byte[] hashedData) throws CommonClientException {
		return safeEng.signHashedDataPkcs7_detach(hashedData);
	}

	@Override
	public boolean verifySignatureByHashedData(String hashAlg,byte[] hashedData,
			byte[] signature) throws CommonClientException {
		byte[] bHashAlg = new Base64Util().BJS_DecodeBase64(hashAlg);
		return safeEng.verifySignatureByHashedData(bHashAlg,hashedData,signature);
	}

	@Override
	public byte[] createP7DetachedAndTimeStampedData(byte[] signature) throws CommonClientException {
		return safeEng.createP7DetachedAndTimeStampedData(signature);
	}

	@Override
	public byte[] signP7DetachedAndTS(byte[] toSignData)throws SVSConnectException, CommonClientException {
		String hashAlg = null;
		byte[] bHashAlg = safeEng.getHashAlg();
		if(bHashAlg == null){
			hashAlg = "SHA1";
		}else{
			hashAlg = new String(bHashAlg);
			if(hashAlg.equals("SM3")){
				throw new SVSConnectException("SM2 is not support!");
			}
		}
		byte[] hashedData = HashUtil.hash(hashAlg, toSignData, null);
		return safeEng.createP7DetachedAndTimeStampedData(hashedData);
	}

	@Override
	public int verifyP7DetachedAndTimeStampedData(byte[] signature) throws CommonClientException {
		return safeEng.verifyP7DetachedAndTimeStampedData(signature);
	}

	@Override
	public int verifyP7DetachedAndTS(byte[] toVerifyData, byte[] signature)
			throws SVSConnectException, CommonClientException {
		String hashAlg = null;
		byte[] bHashAlg = safeEng.getHashAlg();
		if(bHashAlg == null){
			hashAlg = "SHA1";
		}else{
			hashAlg = new String(bHashAlg);
			if(hashAlg.equals("SM3")){
				throw new SVSConnectException("SM2 is not support!");
			}
		}
		byte[] hashedData = HashUtil.hash(hashAlg, toVerifyData, null);
		String hashHashedData = safeEng.getP7DetachedAndTimeStampedDataInfo(signature, 2);
		if(hashHashedData == null){ //没用时间戳
			if(safeEng.verifySignHashedDataPkcs7_detach(hashedData, signature)){
				return 1;
			}else{
				return -1;
			}
		}else{
			byte[] decodeHashHashedData = safeEng.base64Decode(hashHashedData);
			if(!Arrays.equals(hashedData,decodeHashHashedData)){ //Hash值不匹配则返回错误
				return -1;
			}
			int result = safeEng.verifyP7DetachedAndTimeStampedData(signature);
			return result;
		}
	}

	@Override
	public String getP7DetachedAndTimeStampedDataInfo(byte[] signature, int infoFlag) throws CommonClientException {
		return safeEng.getP7DetachedAndTimeStampedDataInfo(signature,infoFlag);
	}

	@Override
	public boolean verifyP7DetachedSignature(byte[] hashedData, byte[] signature) throws CommonClientException {
		return safeEng.verifyP7DetachedSignature(hashedData,signature);
	}

	@Override
	public String createTSRequest(byte[] dataOrHashedData, boolean isData) throws CommonClientException {
		byte[] timeStampRequest = safeEng.createTSRequest(dataOrHashedData,isData);
		if (timeStampRequest != null) {
			return safeEng.base64Encode(timeStampRequest);
		}
		return null;
	}

	@Override
	public String createTS(String timeStampRequest) throws CommonClientException {
		byte[] baDerTimeRequest = safeEng.base64Decode(timeStampRequest);
		if (baDerTimeRequest != null){
			if (baDerTimeRequest[0] != 0x30){
				// timeStampRequest 不是DER编码类型
				LoggerUtil.errorlog("timeStampRequest format error");
				LoggerUtil.debuglog("timeStampRequest format error");
				return null;
			}
		}
		byte[] timeStamp = safeEng.createTS(baDerTimeRequest);
		if (timeStamp != null){
			return safeEng.base64Encode(timeStamp);
		}
		return null;
	}

	@Override
	public int verifyTS(String timeStamp, byte[] dataOrHashedData) throws ParameterInvalidException, CommonClientException {
		if (timeStamp == null) {
			throw new ParameterInvalidException("timeStamp is null");
		}
		if ((timeStamp != null) && timeStamp.equals("")) {
			throw new ParameterInvalidException("timeStamp is null");
		}
		byte[] signature = safeEng.base64Decode(timeStamp);
		return safeEng.verifyTS(signature, dataOrHashedData);
	}

	@Override
	public int verifyTSByCert(String timeStamp, String timeStampCert, byte[] certHAlg) throws CommonClientException {
		byte[] signature = safeEng.base64Decode(timeStamp);
		byte[] aTimeStampCert = safeEng.base64Decode(timeStampCert);
		return safeEng.verifyTSByCert(signature, aTimeStampCert, certHAlg);
	}

	@Override
	public String getTSInfo(String timeStamp, int flag) throws CommonClientException {
		byte[] signature = safeEng.base64Decode(timeStamp);
		return safeEng.getTSInfo(signature, flag);
	}

	@Override
	public Map getP10(byte[] name, byte[] hashAlg, int[] stuff) throws CommonClientException {
		return safeEng.getP10(name, hashAlg, stuff);
	}

	@Override
	public String getPriKey(String keySN) throws CommonClientException {
		byte[] bytes = null;
		try {
			bytes = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return null;
		}
		byte[] priKey = safeEng.getPriKey(bytes);
		if (priKey != null) {
			return new Base64Util().BJS_EncodeBase64(priKey);
		}
		return null;
	}

	@Override
	public boolean savePriKey(String keySN, String priKey) throws CommonClientException {
		byte[] bytesKeySN = null;
		try {
			bytesKeySN = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return false;
		}
		byte[] bytesPriKey = new Base64Util().BJS_DecodeBase64(priKey);

		return safeEng.savePriKey(bytesKeySN, bytesPriKey);
	}

	@Override
	public byte[] getSignData(String algOID, byte[] inData, byte[] keyCert, int[] stuff) throws CommonClientException {
		return safeEng.getSignData(algOID, inData, keyCert, stuff);
	}

	@Override
	public byte[] getSignDataForGm(String algOID, byte[] inData, byte[] keyCert, int[] stuff) throws CommonClientException {
		return safeEng.getSignDataForGm(algOID, inData, keyCert, stuff);
	}

	@Override
	public int deletePriKey(String keySN) throws CommonClientException {
		byte[] bytesKeySN = null;
		try {
			bytesKeySN = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return -1;
		}
		return safeEng.deletePriKey(bytesKeySN);
	}

	@Override
	public byte[] signBigData(byte[] BigData) throws CommonClientException {
		new ArrayByteUtil();
		Base64Util tempBase64Util = new Base64Util();
		byte[] ptRSA = null;
		byte[] retByte =  null;
		String signBigDataType = null;
		byte[] digest = new byte[32];

		byte[] serverCert = safeEng.getServerCertificate();
		try {
			// 31: key algorithm of the certificate
			signBigDataType = safeEng.getCertInfo(serverCert, 31);
		} catch (Exception ex) {
			LoggerUtil.errorlog("The getCertInfo Exception!", ex);
			LoggerUtil.debuglog("The getCertInfo Exception!");
			signBigDataType = null;
		}
		if("RSA".equals(signBigDataType)){
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA1");
				md.update(BigData);
				ptRSA = md.digest();
			} catch (NoSuchAlgorithmException ex) {
				LoggerUtil.errorlog("No Such Algorithm Exception!",ex);
				LoggerUtil.debuglog("No Such Algorithm Exception!");
			}
			retByte = safeEng.signHashedData(ptRSA);
		}
		else if("ECC".equals(signBigDataType)){
			String EccPubK = null;
			ArrayList L= new ArrayList();
			try {
				// 33: ECC public key as "x###y###id", each part Base64 encoded
				EccPubK = safeEng.getCertInfo(serverCert, 33);
			} catch (Exception ex) {
				LoggerUtil.errorlog("The getCertInfo Exception!", ex);
				LoggerUtil.debuglog("The getCertInfo Exception!");
				EccPubK = null;
			}

			StringTokenizer str=new StringTokenizer(EccPubK, "###");
			while(str.hasMoreElements()){
				 L.add(tempBase64Util.BJS_DecodeBase64(str.nextElement().toString()));
			}
			BigInteger bi_xg = new BigInteger((byte[])L.get(0));
	        BigInteger bi_yg = new BigInteger((byte[])L.get(1));
	        byte[] id = (byte[])L.get(2);

		    DigestUtil sm3 = null;
		    ByteArrayInputStream bs = null;
		    try {
		    	sm3 = new DigestUtil();
		    	sm3.addId(bi_xg, bi_yg, id);

		    	bs =  new ByteArrayInputStream(BigData);
		        byte[] buff = new byte[128 * 1024];
		        int bufflen = 0;
		        while ((bufflen = bs.read(buff)) != -1) {
		        	sm3.update(buff, 0, bufflen);
		        }
		        sm3.doFinal(digest, 0);
		    } catch(Exception ex) {
		    	LoggerUtil.debuglog("Hash Big data error!",ex);
		    	LoggerUtil.errorlog("Hash Big data error!",ex);
		    	return null;
		    }
		    finally{
		    	if(bs != null){
		    		try {
						bs.close();
					} catch (Exception ex) {
						LoggerUtil.debuglog("Close FileInputStream error!",ex);
						LoggerUtil.errorlog("Close FileInputStream error!",ex);
					}
		    	}
		    }
		    retByte = safeEng.signHashedData(digest);
		}
		return retByte;
	}
}
