/*
 * Adapts string and Base64 arguments to the byte-based SecurityEngine held in safeEng. Most
 * methods Base64-decode certificates, signatures and PKCS#7 blobs, or encode plain text with the
 * PropertiesConfig charset, then return the engine's result unchanged. decryptFile decrypts a file
 * in one call when it is small, or in 64 KB chunks when it is 5 MB to 1 GB. In the chunked SM4
 * path it carries the CBC IV from each chunk to the next. verifySignedFile chooses a file hash
 * algorithm from the certificate's key type and the engine's hash setting, then verifies the
 * signature against that hash.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DefaultSecurityEngineDeal extends SecurityEngineDeal {
	/**
	 * Engine that every method delegates the actual cryptography and certificate storage to; this
	 * class only converts arguments and results around it.
	 */
	private SecurityEngine safeEng =  null; 

	
	/**
	 * @param key     base64编码后的密钥
	 * @param iv      iv向量
	 * @param infile  需要解密的文件
	 * @param outfile 解密之后的文件
	 * @return 成功:true 失败:false
	 */
	@Override
	public boolean decryptFile(String key, byte[] iv, String infile, String outfile)
			throws ParameterTooLongException, InitException, CommonClientException {

		// A missing input file is reported as InitException rather than as a false return.
		File inFile = new File(infile);
		if(!inFile.exists()){
			throw new InitException("inFile is not exist");
		}
		
		// Creating the output file up front makes an unwritable or missing directory fail as
		// InitException before any decryption work starts.
		File outFile = new File(outfile);
		if(!outFile.exists()) {
			try {
				outFile.createNewFile();
			}catch (IOException e) {
				throw new InitException("outFile path is not exist");
			}
			
		}
		// A null server certificate is treated as an engine that was never initialised.
		if(safeEng.getServerCertificate() == null){
            throw new InitException("Get Instance fail");
		}
		
		int keyLen=0;
		Base64Util base64Util = new Base64Util();
		// keyLen stays 0 if the key does not decode, which later falls into the "unsupported key
		// len" branch; 24 bytes selects symmDecryptData and 16 bytes selects SM4 CBC.
		byte[] desKey = base64Util.BJS_DecodeBase64(key);
		if(desKey != null){
			keyLen = desKey.length;
		}
		
		//如果传入的文件，也就是需要解密的文件大于等于5M，则进行分块解密
		long sourceFileLen =inFile.length();
		// 5 MB is 5,242,880 bytes; anything smaller takes the single-call path further down.
		if(sourceFileLen >= 1024*1024*5){
			//判断传入的加密文件大小，是否在规定范围内
			if(sourceFileLen <= 1024*1024*1024){
				// copyOf always yields exactly 16 bytes, truncating or zero-padding, and works on
				// a copy so the chaining below never alters the caller's iv.
				byte[] tempIv = Arrays.copyOf(iv, 16);
				// Example: a 5,242,980-byte file gives major = 80 full chunks and a remainder of
				// 100 bytes.
				long major = sourceFileLen / 65536;
				byte[] sourceFileTrunk = new byte[65536];
				
				//分块进行解密的余数
				int sourceFileTrunkHit = (int)(sourceFileLen % 65536);
		        
		        byte[] decryString = new byte[sourceFileTrunkHit];
		        
		        // The remainder is merged with the last full chunk: the example runs 79 unpadded
		        // chunks and then one final 65,636-byte buffer (79 × 65,536 + 65,636 = 5,242,980).
		        // With a zero remainder, the final buffer is one full chunk. Either way, the
		        // padded final call gets at least 65,536 bytes.
		        if (sourceFileTrunkHit >=0) {
					major = major - 1;
					decryString = new byte[sourceFileTrunkHit + 65536];
				}
		        
		        FileInputStream fis = null;
		        FileOutputStream fos = null;
		        try {
		        	// The output is deleted and reopened in append mode, so it starts empty and
		        	// each decrypted chunk is appended in order.
		        	File desFile = new File(outfile);
		        	if(desFile.exists()){
		        		desFile.delete();
		        	}
					fis = new  FileInputStream(inFile);
					fos = new FileOutputStream(desFile,true);
					
					//分块读文件，进行解密 大于单快65536的部分,进行分块操作
					for (int i = 0;i < major; i++) {
						// Every iteration reuses the same 64 KB buffer and decrypts it without
						// padding, because padding exists only at the end of the ciphertext.
						fis.read(sourceFileTrunk);
						byte[] sourceStringTrunhCh=null;
						//按密钥长度选择解密算法
						if(24 == keyLen){
						//调用安全组件的算法
							sourceStringTrunhCh = safeEng.symmDecryptDataNoPadding(desKey,sourceFileTrunk);
						}else if(16 == keyLen){
							int ivLen=0;
							if(tempIv != null){
								ivLen = tempIv.length;
							}
							//分块的无填充SM4算法只支持CBC算法
							if(16 == ivLen){
								sourceStringTrunhCh = safeEng.symmDecryptDataCBCSM4NoPadding(desKey, tempIv, sourceFileTrunk);
								// CBC chaining: the next chunk's IV is the last 16 ciphertext
								// bytes of this chunk. Chunks therefore decrypt as one continuous
								// stream. The IV must be taken before the next read overwrites the
								// buffer.
								tempIv = Arrays.copyOfRange(sourceFileTrunk,65536 - 16,65536);
							}else{
								throw new CommonClientException("SM4_CBC iv len is not 16, iv len = "+ivLen);	
							}
						}else{
							throw new CommonClientException("unsupported key len = "+keyLen);
						}
						 
						// A null chunk result aborts with false; chunks already written stay in
						// the output file.
						if(sourceStringTrunhCh != null){
							fos.write(sourceStringTrunhCh);
						}else{
							LoggerUtil.errorlog("decryptFile fail");
							return false;
						}
					}
					
					// The final buffer goes to the padded variants, which strip the padding. For
					// SM4 it uses the IV chained from the last full chunk.
					fis.read(decryString);
						byte[] renar=null;
					    //按密钥长度选择解密算法
					    if(24 == keyLen){
						//处理最后一块及余数部分
							renar = safeEng.symmDecryptData(desKey,decryString);
						}else if(16 == keyLen){
							renar = safeEng.symmDecryptDataCBCSM4(desKey,tempIv,decryString);
						}else{
							throw new CommonClientException("unsupported key len = "+keyLen);
						}
						
					    if(renar != null){
							fos.write(renar);
						}else{
							return false;
						}
					
					
				} catch (FileNotFoundException e) {
					LoggerUtil.errorlog("读取文件发生异常 :", e);
					LoggerUtil.debuglog("读取文件发生异常 :", e);
					return false;
				}catch (IOException e) {
					LoggerUtil.errorlog("读取文件发生异常 :", e);
					LoggerUtil.debuglog("读取文件发生异常 :", e);
					return false;
				}finally{
					if(fis != null){
						try {
							fis.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							LoggerUtil.debuglog("关闭文件流发生异常 :", e);
						}
					}
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							LoggerUtil.debuglog("关闭文件流发生异常 :", e);
						}
					}
				}
			}else{
				// Inputs over 1 GB (1,073,741,824 bytes) are rejected with
				// ParameterTooLongException instead of being decrypted.
				LoggerUtil.errorlog("The file is larger than 1024M");
				LoggerUtil.debuglog("The file is larger than 1024M");
				throw new ParameterTooLongException("The file is larger than 1024M");
			}
		}else{
			FileUtil fileUtil = new FileUtil();
			// Small files are read whole into memory and decrypted in one padded call; a failed
			// read returns false.
			byte[] sourceString = fileUtil.readFile(infile);
			if(sourceString == null ){
				return false;
			}
			 byte[] destString =null;
			//按密钥长度选择解密算法
			 if(24 == keyLen){
			 //调用安全组件的算法
				 destString = safeEng.symmDecryptData(desKey,sourceString);
			}else if(16 == keyLen){
				int ivLen=0;
				if(iv!=null){
					ivLen = iv.length;
				}
				if(16 == ivLen){
					destString = safeEng.symmDecryptDataCBCSM4(desKey,iv,sourceString);
				}else{
					throw new CommonClientException("SM4_CBC iv len is not 16, iv len = "+ivLen);	
				}
			}else{
				throw new CommonClientException("unsupported key len = "+keyLen);
			}
			 
			if(destString == null ){
				return false;
			}
			// writeFile signals success with 0.
			return (fileUtil.writeFile(destString, outfile) == 0 ? true : false);
		}
		
		// Reached only after the chunked path has written every chunk.
		return true;
	}
	
	/**
	 *  验证证书 
	 */
	@Override
	public int validateCert(String certificate) throws CommonClientException {
		// Returns the engine's integer result code unchanged.
		Base64Util base64Util = new Base64Util();
		byte[] bytes = base64Util.BJS_DecodeBase64(certificate);
		return safeEng.validateCert(bytes);
	}
	
	/**
	 * @param signature 对data签名的的base64格式数据 
	 * @param data 原文，可以包括中文，进行原文签名
	 * @param certificate 签名证书 base64编码后的数据
	 */
	@Override
	public boolean verifySignedData(String signature, String data,
			String certificate) throws CommonClientException {
		byte[] dataByte = null;
		try {
			// The text is encoded with the configured charset, so verification succeeds only if
			// the signer used the same encoding.
			dataByte = data.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		Base64Util base64Util = new Base64Util();
		byte[] certByte = base64Util.BJS_DecodeBase64(certificate);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signatureByte, dataByte,certByte);
	}
	
	/**
	 * Same as the string variant, except the data is already bytes and only the certificate and
	 * signature are decoded.
	 */
	@Override
	public boolean verifySignedData(String signature, byte[] data,
			String certificate) throws CommonClientException  {
		Base64Util base64Util = new Base64Util();
		byte[] cert = base64Util.BJS_DecodeBase64(certificate);
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signMsg, data, cert);
	}
	
	/**
	 * The certificate is already DER bytes, so only the signature needs decoding.
	 */
	@Override
	public boolean verifySignedData(String signature, byte[] data, byte[] cert) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signMsg, data, cert);
	}
	
	/**
	 * Same inputs as verifySignedData but routed to the engine's NoDER verification.
	 */
	@Override
	public boolean verifySignedDataNoDER(String signature, byte[] data,
			byte[] cert) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedDataNoDER(signMsg, data, cert);
	}
	
	/**
	 * The signature string is passed through undecoded; the engine handles its format and builds
	 * the returned string.
	 */
	@Override
	public String verifySignedDataAndCert(String signature, byte[] data, byte[] certificate) throws CommonClientException {
		return safeEng.verifySignedDataAndCert(signature, data,certificate);
	}
	
	/**
	 * An attached PKCS#7 blob carries its own content, so only the decoded blob is passed.
	 */
	@Override
	public boolean verifySignedDataByP7Attach(String p7) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] p7Buf = base64Util.BJS_DecodeBase64(p7);
		return safeEng.verifySignedDataByP7Attach(p7Buf);
	}
	
	/**
	 * For a detached PKCS#7 the signed content is supplied separately as data.
	 */
	@Override
	public String verifySignedDataByP7Detach(byte[] data, String p7) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] p7Buf = base64Util.BJS_DecodeBase64(p7);
		return safeEng.verifySignedDataByP7Detach(data, p7Buf);
	}
	
	/**
	 * The XML is encoded with the configured charset before verification; an unsupported charset
	 * yields false.
	 */
	@Override
	public boolean verifySignedDataByXML(String xml) throws CommonClientException {
		byte[] dataByte = null;
		try {
			dataByte = xml.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		
		return safeEng.verifySignedDataByXML(dataByte);
	}
	
	@Override
	public boolean verifySignedDataByXML(byte[] signData) throws CommonClientException {
		return safeEng.verifySignedDataByXML(signData);
	}
	
	@Override
	public boolean verifySignedFile(String base64Cert, String fileName, String message) throws CommonClientException {
		// Hashes the file locally and verifies the signature against that hash, so the file
		// content is never sent to the engine.
		ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
		byte bHash[];
		String certAlg=null,appAlg=null;
		Base64Util base64Util = new Base64Util();
		byte bCert[] =  base64Util.BJS_DecodeBase64(base64Cert);
		
		try{
			// 31: 证书密钥类型
			certAlg = safeEng.getCertInfo(bCert, 31);
		}catch (Exception e) {
			LoggerUtil.errorlog("The getCertInfo Exception!", e);
			LoggerUtil.debuglog("The getCertInfo Exception!");
			certAlg = null;
		}
		
		byte[] hashAlg = null;
		try{
			hashAlg = safeEng.getHashAlg();
		}catch (Exception e) {
			LoggerUtil.errorlog("get Hash Alg Exception!", e);
			LoggerUtil.debuglog("get Hash Alg Exception!");
			hashAlg = null;
		}
		
		// With no hash algorithm from the engine, the default is SHA1 for RSA certificates and SM3
		// for ECC ones; otherwise the engine's algorithm name is used.
		if(hashAlg== null && "RSA".equals(certAlg)){
			appAlg = "SHA1";
		}else if(hashAlg== null && "ECC".equals(certAlg)){
			appAlg = "SM3";
		}else if(hashAlg != null){
			appAlg = new String(hashAlg);
		}
		// SM3 is never used with an RSA key; it is replaced by SHA1.
		if("RSA".equals(certAlg)){
			if("SM3".equals(appAlg)){
				appAlg ="SHA1";
			}
			bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, null);
		}else if("ECC".equals(certAlg)){
			String curveName=null;
			
			try{
				// 33: ECC 曲线名称
				curveName = safeEng.getCertInfo(bCert, 33);
			}catch (Exception e) {
				LoggerUtil.errorlog("The getCertInfo Exception!", e);
				LoggerUtil.debuglog("The getCertInfo Exception!");
				curveName = null;
			}
			// ECC hashing also receives the curve name, which stays null if it cannot be read.
			bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, curveName);
		}else{
			return false;
		}
		byte bSign[] = base64Util.BJS_DecodeBase64(message);
		boolean bRet=safeEng.verifySignatureByHashedData(bCert, bHash, bSign);
		// An RSA failure is retried once with the other digest, SHA1 → SHA256 or anything else →
		// SHA1. ECC gets no retry.
		if(!bRet){
			
			if("RSA".equals(certAlg)){
				if("SHA1".equals(appAlg)){
					appAlg ="SHA256";
				}else{
					appAlg ="SHA1";
				}
				bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, null);
				bRet=safeEng.verifySignatureByHashedData(bCert, bHash, bSign);
			}
		}
		return bRet;
	}



	/**
	 * Timestamp checks pass the string straight to the engine.
	 */
	@Override
	public boolean verifyTimeStamp(String ts) throws CommonClientException {
		return safeEng.verifyTimeStamp(ts);
	}
	@Override
	public boolean verifyTimeStampByCert(String ts, String certString) throws CommonClientException {
		return safeEng.verifyTimeStampByCert(ts,certString);

	}

	/**
	 * Reports the engine's active thread count; engine connection and range exceptions propagate
	 * to the caller.
	 */
	public int getActiveThreadNum() throws CommonClientException, SVSConnectException, ParameterOutRangeException {
		return this.safeEng.getActiveThreadNum();
	}
	
	/**
	 * The certificate is decoded from Base64 before the engine stores it.
	 */
	@Override
	public boolean saveCert(String cert) throws CommonClientException {
		byte[] certBuf = new Base64Util().BJS_DecodeBase64(cert);
		return safeEng.saveCert(certBuf);
	}
	
	/**
	 * Returns null both when the charset is unsupported and when the engine finds no certificate;
	 * otherwise it returns the certificate Base64-encoded.
	 */
	@Override
	public String getCert(String certId) throws CommonClientException{
		byte[] certIdBuf  = null;
		try {
			certIdBuf = certId.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return null;
		}
		
		byte[] certBuf = safeEng.getCert(certIdBuf);
		
		if (certBuf != null) {
			return new Base64Util().BJS_EncodeBase64(certBuf);
		} else {
			return null;
		}
	}
	
	/**
	 * The id is charset-encoded before lookup; an encoding failure reads as "not contained".
	 */
	@Override
	public boolean containsCert(String certUniqueId) throws CommonClientException {
		byte[] certIdByte = null;
		try {
			certIdByte = certUniqueId.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		return safeEng.containsCert(certIdByte);
	}
	
	/**
	 * Returns -1 on an encoding failure; otherwise it returns the engine's code for verification
	 * by serial number.
	 */
	@Override
	public int verifySignatureBySN(String certSn, String data,String msg) throws CommonClientException {
		byte[] dataTemp = null;
		Base64Util base64Util = new Base64Util();
		try {
			dataTemp = data.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return -1;
		}
		byte[] msgTemp = base64Util.BJS_DecodeBase64(msg);
		byte[] snTemp = null;
		try {
			snTemp = certSn.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return -1;
		}
		return safeEng.verifySignatureByCertSN(snTemp, dataTemp, msgTemp);
	}
	
	/**
	 * Decodes the certificate and returns the engine's combined validate-and-save code.
	 */
	@Override
	public int validateAndSaveCert(String certBase64) throws CommonClientException {
		byte[] certBuf = new Base64Util().BJS_DecodeBase64(certBase64);
		return safeEng.validateAndSaveCert(certBuf);
	}
	
	/**
	 * An encoding failure returns 9 here, distinct from the -1 used by verifySignatureBySN.
	 */
	@Override
	public int verifySignatureByCertOrSN(String certBase64, String dataPlain, String signData, String certSN) throws CommonClientException {
		byte[] data = null;
		byte[] cert = null;
		byte[] sn = null;
		Base64Util base64Util = new Base64Util();
		byte[] msg = base64Util.BJS_DecodeBase64(signData);
		
		try {
			data = dataPlain.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return 9;
		}
		
		// Null or empty cert and serial number arguments stay null, so the engine receives only
		// whichever identifier was supplied.
		if (certBase64 != null && !certBase64.equals("")) {
			cert = base64Util.BJS_DecodeBase64(certBase64);
		}
		
		if (certSN != null && !certSN.equals("")) {
			try {
				sn = certSN.getBytes(PropertiesConfig.getEncoding());
			} catch (UnsupportedEncodingException e1) {
				LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
				LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
				return 9;
			}
		}
		
		return safeEng.verifySignedDataByCertSN(cert, data, msg, sn);
	}

}
