package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.DigestUtil;
import cn.org.bjca.client.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * @ClassName DefaultSecurityEngineDeal
 * @Description 继承SecurityEngineDeal，作为默认的处理业务
 */
public class DefaultSecurityEngineDeal extends SecurityEngineDeal {
	
	private SecurityEngine safeEng = null;

	@Override
	public boolean verifySignedBigData(String cert,byte[] inData, byte[] inP7)
			throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] derCert = base64Util.BJS_DecodeBase64(cert);
		ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
		String certAlg = null;
        try {
            certAlg = safeEng.getCertInfo(derCert, 31);
        } catch (Exception e) {
            LoggerUtil.errorlog("The getCertInfo Exception!", e);
            LoggerUtil.debuglog("The getCertInfo Exception!");
        }
		boolean bRet = false;
		byte[] hashedData = null;
		if ("RSA".equals(certAlg)) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(inData);
				hashedData = md.digest();
			} catch (NoSuchAlgorithmException e) {
				LoggerUtil.errorlog("No Such Algorithm Exception!", e);
				LoggerUtil.debuglog("No Such Algorithm Exception!");
			}
			bRet = safeEng.verifySignatureByHashedData(derCert, hashedData, inP7);
		} else if ("ECC".equals(certAlg)) {
			String pubKey = null;
			try {
				pubKey = safeEng.getCertInfo(derCert, 33);
			} catch (Exception e) {
				LoggerUtil.errorlog("The getCertInfo Exception!", e);
				LoggerUtil.debuglog("The getCertInfo Exception!");
			}
			ArrayList<byte[]> keyInfoList = new ArrayList<>();

			// public key info is a "###"-separated list of Base64 parts
			StringTokenizer tokenizer = new StringTokenizer(pubKey, "###");
			while (tokenizer.hasMoreElements()) {
				keyInfoList.add(base64Util.BJS_DecodeBase64(tokenizer.nextElement().toString()));
			}
			byte[] bs0 = keyInfoList.get(0);
			BigInteger bnPOri = new BigInteger(bs0);

			byte[] bs1 = keyInfoList.get(1);
			BigInteger bnAOri = new BigInteger(bs1);

			byte[] bs2 = keyInfoList.get(2);

			ByteArrayInputStream inputStream = null;
			byte[] buffer = null;
				try {
					buffer = new byte[32];
					DigestUtil digestUtil = new DigestUtil();
					digestUtil.addId(bnPOri, bnAOri, bs2);
					inputStream = new ByteArrayInputStream(inData);
					byte[] dataBuffer = new byte[128 * 1024];
					int bytesRead;
					while ((bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length)) != -1) {
						digestUtil.update(dataBuffer, 0, bytesRead);
					}
					digestUtil.doFinal(buffer, 0);
				} catch (Exception e) {
					LoggerUtil.debuglog("Hash Big data error!", e);
					LoggerUtil.errorlog("Hash Big data error!", e);
					return false;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							LoggerUtil.debuglog("Close FileInputStream error!", e);
							LoggerUtil.errorlog("Close FileInputStream error!", e);
						}
					}
				}
				bRet = safeEng.verifySignatureByHashedData(derCert, buffer, inP7);
		}
		return bRet;
	}
	@Override
	public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] inData,
			byte[] inP7) throws CommonClientException {
		return safeEng.generateP7DetachedByP7AndTimeStampedData(inData,inP7);
	}
	@Override
	public boolean encodeEnvelopedFile(String cert, String inFilePath, String outFilePath)
			throws ParameterTooLongException, ParameterInvalidException,
			InitException, CommonClientException {
		//1、to judge inFile and outFile path is not exist 
		File inFile = new File(inFilePath);
		if(!inFile.exists()) 
			throw new InitException("inFile is not exist");
		File outFile = new File(outFilePath);
		if(!outFile.exists()) {
			try{
				outFile.createNewFile();
			}catch (IOException e) {
				throw new InitException("outFile path is not exist");
			}
		}
		//2、LoadCert
		if(safeEng.getServerCertificate()==null){
			throw new InitException("Get Instance fail");
		}
		byte[] bsCert = safeEng.base64Decode(cert);
		String certAlg = safeEng.getCertInfo(bsCert, 31);
		if(!"RSA".equals(certAlg)&&!"ECC".equals(certAlg)){
			throw new ParameterInvalidException("cert invalid");
		}
		
		FileInputStream fis;
		long fileSize = inFile.length();
		FileUtil fileUtil = new FileUtil();
		if (fileSize < 5 * 1024 * 1024)
		{
			fileUtil.writeFile(this.safeEng.encodeEnvelopedData(this.safeEng.base64Decode(cert),fileUtil.readFile(inFilePath)), outFilePath);
			return true;
		}
		FileOutputStream fosI = null;
		fis = null;
		long AESKeyLen = fileSize;
		if (AESKeyLen > 1024 * 1024 * 1024)
		{
			LoggerUtil.errorlog("The file is larger than 1024M");
			throw new ParameterTooLongException("The file is larger than 1024M");
		}
		byte[] iv = null;
		try
		{
			int blockSize = 0;
			if ("ECC".equals(certAlg))
			{
				blockSize = 16;
			}
			else if ("RSA".equals(certAlg))
			{
				blockSize = 8;
			}
			if ((int)(fileSize % blockSize) != 0) {
				AESKeyLen = fileSize - (int)(fileSize % blockSize) + blockSize;
			}
			else {
				AESKeyLen += blockSize;
			}
			byte[] bsAesKey = null;
			if ("ECC".equals(certAlg)) {
				bsAesKey = this.safeEng.genRandom(16);
			} else if ("RSA".equals(certAlg)) {
				bsAesKey = this.safeEng.genRandom(24);
			}
			byte[] inDataTemp = new byte[1024 * 1024];
			long fileGroupNum = 0L;

			iv = this.safeEng.genRandom(blockSize);
			byte[] enveloped = this.safeEng.encodeP7EnvelopedDataByInDataLenAndKeyIV(bsCert, AESKeyLen, bsAesKey, iv);
			

			fosI = new FileOutputStream(new File(outFilePath));
			fosI.write(enveloped);

			fis = new FileInputStream(new File(inFilePath));
			int localOffset = 1024 * 1024;
			int localPad = 0;
			fileGroupNum = fileSize / localOffset;
			localPad = (int)(fileSize % localOffset);
			byte[] tempInB = new byte[localPad];
			// the last full block is encrypted together with the remainder, with padding
			if (localPad >= 0)
			{
				fileGroupNum -= 1L;
				tempInB = new byte[localOffset + localPad];
			}
			int i = 0;
			byte[] inData = null;
			for (;;)
			{
				if (i >= fileGroupNum) {
					break;
				}
				fis.read(inDataTemp);
				if ("ECC".equals(certAlg)) {
					inData = this.safeEng.symmEncryptDataCBCSM4NoPadding(bsAesKey, iv, inDataTemp);
				} else if ("RSA".equals(certAlg)) {
					inData = this.safeEng.symmEncryptDataCBCNoPadding(bsAesKey, iv, inDataTemp);
				}
				fosI.write(inData);
				iv = new byte[blockSize];
				System.arraycopy(inData, 0, iv, 0, iv.length);
				// chain CBC: the last cipher block becomes the next IV
				iv = new byte[blockSize];
				System.arraycopy(inData, inData.length - iv.length, iv, 0, iv.length);
				i++;
			}
			fis.read(tempInB);
			System.arraycopy(inData, 1024 * 1024 - iv.length, iv, 0, iv.length);
			if ("ECC".equals(certAlg)) {
				inData = this.safeEng.symmEncryptDataCBCSM4(bsAesKey, iv, tempInB);
			} else if ("RSA".equals(certAlg)) {
				inData = this.safeEng.symmEncryptDataCBC(bsAesKey, iv, tempInB);
			}
			fosI.write(inData);
			return true;
		}
		catch (FileNotFoundException e)
		{
			LoggerUtil.errorlog("encodeEnvelopedFile exception !", e);
			return false;
		}
		catch (IOException e)
		{
			LoggerUtil.errorlog("encodeEnvelopedFile exception !", e);
			return false;
		}
		catch (CommonClientException e)
		{
			e.printStackTrace();
			return false;
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LoggerUtil.errorlog("close fileStream exception !", e);
				}
			}
			if (fosI != null) {
				try {
					fosI.close();
				} catch (IOException e) {
					LoggerUtil.errorlog("close fileStream exception !", e);
				}
			}
			File FileNull = new File("");
			if (FileNull.exists()) {
				FileNull.delete();
			}
		
		}
	}
}
