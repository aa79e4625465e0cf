/*
 * Runs a batch decryption over a fixed folder with an empty device key ID and the SVSDefault
 * engine. Every file in the folder, with no extension filter, goes to verifyYDBusiness, and when
 * that returns false, to getYDResult. Both methods share the log stream opened in main and write
 * recovered content beside each input file. getYDResult may recurse through nested envelopes
 * before handing back to verifyYDBusiness.
 */
package cn.org.bjca.client.test.YDZHTB;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.security.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class YidongDecode {

	/**
	 * Opened with a plain FileOutputStream in main, so each run truncates it.
	 */
	private static String logFile = "C:\\BJCAROOT\\yd.txt";
	
	public static void main(String[] args) throws Exception {
		File fi = new File(logFile);
		if(!fi.exists()){
			fi.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(fi);
		
		System.out.println("");
		// If this path is not a directory, no file is processed and the program only prints and
		// exits.
		String filePath = "D:\\YDTEST\\426";
		String deviceKeyId = "";
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal curDeal = null;
		try {
			// If getInstance throws, curDeal stays null and the next call throws an exception main
			// does not catch.
			curDeal = SecurityEngineDeal.getInstance("SVSDefault");
		} catch (SVSConnectException e) {
			e.printStackTrace();
		} catch (ApplicationNotFoundException e) {
			e.printStackTrace();
		} catch (InitException e) {
			e.printStackTrace();
		}
		String generateCert ="";
		try {
			generateCert = curDeal.getGenerateCert(deviceKeyId);
			// A null certificate is only reported; folder processing still runs.
			if(generateCert == null){
				System.out.println("");
			}
			System.out.println("" + generateCert);
		} catch (SVSConnectException e) {
			e.printStackTrace();
		} catch (ParameterTooLongException e) {
			e.printStackTrace();
		}
		
		FileUtil fileUtil = new FileUtil();
		File dir = new File(filePath);
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			if(files != null && files.length > 0){
				boolean flag = true;
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Every directory entry is read as a whole file, with no filter on name or
					// type.
					byte[] yEnv = fileUtil.readFile(file.getAbsolutePath());
					
					try {
						flag = verifyYDBusiness(deviceKeyId, curDeal, yEnv, file.getAbsolutePath(), fos);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Fallback runs only when verifyYDBusiness returned false for this file; an
					// exception there leaves flag at the previous file's value.
					if(!flag){
						try {
							getYDResult(deviceKeyId, curDeal, yEnv, file.getAbsolutePath(), fos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		fos.close();
		System.out.println("");
		System.out.println("");
		System.out.println("");
		
		System.exit(0);
	}

	/**
	 * The 0x30 and length checks only print; getIsEnvelope decides the branch. On a match it
	 * decrypts with decodeEnvelopedData, retries verifyYDBusiness, and recurses on the decrypted
	 * bytes while that fails. Otherwise it calls getP7SignatureInfo with 4 and ignores the result.
	 */
	public static void getYDResult(String deviceId,SecurityEngineDeal curDeal, byte[] P7, String fileAbsolutePath, FileOutputStream fos) throws Exception {
		if(P7[0]!=0x30){
			System.out.println(fileAbsolutePath + "");
		}
		boolean validP7Length = getValidP7Length(P7);
		if(!validP7Length){
			System.out.println(fileAbsolutePath + "*****************P7结构长度不对");
		}
		boolean isEnvelope = getIsEnvelope(P7);
		if(isEnvelope){
			System.out.println(fileAbsolutePath + "*****************不是个数字信封");
			byte[] decodeEnvelopedData = curDeal.decodeEnvelopedData(P7);
			boolean verifyYDBusiness = verifyYDBusiness(deviceId, curDeal, decodeEnvelopedData, fileAbsolutePath, fos);
			if(verifyYDBusiness){
				System.out.println(fileAbsolutePath + "*****************进行了四步操作");
			}else{
				getYDResult(deviceId, curDeal, decodeEnvelopedData, fileAbsolutePath, fos);
			}
		}else{
			curDeal.getP7SignatureInfo(SecurityUtil.getInstance().base64Encode(P7), 4);
		}
	}


	/**
	 * Verifies the attached P7, decrypts the content taken with getP7SignatureInfo 4 using the
	 * device ID, then verifies the inner P7 and extracts its content. It returns true only when
	 * that final content is non-empty and written next to the input file.
	 */
	public static boolean verifyYDBusiness(String deviceId,SecurityEngineDeal curDeal, byte[] P71, String fileAbsolutePath, FileOutputStream fos) throws Exception {
		FileUtil fu = new FileUtil();
		boolean verifySignedData = curDeal.verifySignedDataByP7Attach(curDeal.base64Encode(P71));
		boolean backFlag = false;
		if(verifySignedData){
			String p7SignatureInfo = curDeal.getP7SignatureInfo(curDeal.base64Encode(P71), 4);
			
			System.out.println(p7SignatureInfo.length());
			String p7SignatureInfo2 = curDeal.getP7SignatureInfo(curDeal.base64Encode(P71), 2);
			System.out.println(""+p7SignatureInfo2);
			byte[] saveP7 = curDeal.base64Decode(p7SignatureInfo);
			System.out.println(saveP7);
			
			if(p7SignatureInfo == null || p7SignatureInfo.equals("")){
				System.out.println(fileAbsolutePath + "*****************从最终P7中取出原文为空");
			}else{
				byte[] decodeP7Envelope = curDeal.decodeP7Envelope(deviceId, p7SignatureInfo);
				if(decodeP7Envelope != null && decodeP7Envelope.length > 0){
					// The inner P7 is logged even when its verification below fails.
					fos.write(decodeP7Envelope);
					boolean verifySignedData2 = curDeal.verifySignedDataByP7Attach(curDeal.base64Encode(decodeP7Envelope));
					if(verifySignedData2){
						String p7SignatureInfo2222 = curDeal.getP7SignatureInfo(curDeal.base64Encode(decodeP7Envelope), 4);
						
						if(p7SignatureInfo2222 == null || p7SignatureInfo2222.equals("")){
							System.out.println(fileAbsolutePath + "*****************从P7中获取原文失败");
						}else{
							// Strips a four-character extension, so D:\YDTEST\426\a.env becomes
							// D:\YDTEST\426\a.
							String substring = fileAbsolutePath.substring(0, fileAbsolutePath.length()-4);
							fu.writeFile(curDeal.base64Decode(p7SignatureInfo2222), substring);
							System.out.println(fileAbsolutePath + "*****************成功，原文被写入同一目录");	
							backFlag = true;
						}
						// Executed for every verified inner P7, so this fixed path receives the
						// content of each such file in turn.
						fu.writeFile(curDeal.base64Decode(p7SignatureInfo2222), "C:\\BJCAROOT\\yd.doc");
					}else{
						System.out.println(fileAbsolutePath + "*****************验证解密数字信封后得到的P7失败");
					}
				}else{
					System.out.println(fileAbsolutePath + "*****************解密数字信封为空");
				}
				
			}
		}else{
			
			System.out.println(fileAbsolutePath + "");
		}
		return backFlag;
	}
	
	/**
	 * Example: byte 1 = 0x82 gives two length bytes at offsets 2 and 3, right-aligned into four
	 * bytes for ArrayByteUtil.byteToInt. The array must then be that value plus 2 plus 2 bytes
	 * long. Null input, or four bytes or fewer, returns false.
	 */
	public static boolean getValidP7Length(byte[] p7Bytes){
		if(p7Bytes == null || p7Bytes.length <= 4){
			return false;
		}
		byte[] temp1 = new byte[4];
		temp1[0] = 0x00;//补全四个字节便于计算
		temp1[1] = 0x00;//补全四个字节便于计算
		temp1[2] = 0x00;//补全四个字节便于计算
		temp1[3] = p7Bytes[1];
		int byteToInt = ArrayByteUtil.byteToInt(temp1);
		int byteToInt2 = byteToInt & 0xf;
		byte[] temp2 = new byte[byteToInt2];
		System.arraycopy(p7Bytes, 2, temp2, 0, byteToInt2);
		byte[] length1 = new byte[]{0,0,0,0};
		for (int i = 0; i < byteToInt2; i++) {
			length1[3-i] = temp2[byteToInt2-i-1];
		}
		int byteToInt3 = ArrayByteUtil.byteToInt(length1);
		if(p7Bytes.length == byteToInt3 + 2 + byteToInt2){
			return true;
		}
		return false;
		
	}
	/**
	 * The 12-byte window starts after the tag, byte 1 and the low-nibble count of length bytes;
	 * with byte 1 = 0x82 it covers offsets 4 to 15 and must equal the fixed sequence.
	 */
	public static boolean getIsEnvelope(byte[] p7Bytes){
		if(p7Bytes == null || p7Bytes.length <= 4){
			return false;
		}
			byte[] temp1 = new byte[4];
			temp1[0] = 0x00;//补全四个字节便于计算
			temp1[1] = 0x00;//补全四个字节便于计算
			temp1[2] = 0x00;//补全四个字节便于计算
			temp1[3] = p7Bytes[1];
			int byteToInt = ArrayByteUtil.byteToInt(temp1);
			int byteToInt2 = byteToInt & 0xf;
			byte[] temp2 = new byte[12];
			System.arraycopy(p7Bytes, byteToInt2 + 2, temp2, 0, 12);
			
			return Arrays.equals(temp2, new byte[]{0x06, 0x0A, 0x2A, (byte)0x81, 0x1C, (byte)0xCF, 0x55, 0x06, 0x01, 0x04, 0x02, 0x03});
			
		
	}
	
	
}
