/*
 * Runs the SecurityEngineDeal key and certificate calls in one pass. It saves a private key, a
 * public key and a generated certificate, reads each back and prints it. It then hex-dumps the
 * decoded public key and the base64 result of getCertInfo on the certificate. Any exception is
 * printed and ends the run.
 */
package cn.org.bjca.client.test.YDZHTB;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.utils.PrintUtil;

public class YdInterfaceTest {
	public static void main(String[] args) throws Exception {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		new FileUtil();
	
		SecurityEngineDeal curDeal = null;
		try {
			curDeal = SecurityEngineDeal.getInstance("SVSDefault");
			curDeal.savePriKey_Bidding("","");
			curDeal.savePubKey("","");
			curDeal.saveGenerateCert("","");
			
			String prikey = curDeal.getPriKey_Bidding("");
			System.out.println(prikey);
			
			String pubkey = curDeal.getPubKey("");
			System.out.println(pubkey);
			PrintUtil.printWithHex(curDeal.base64Decode(pubkey));
			
			String generateCert = curDeal.getGenerateCert("");
			System.out.println(generateCert);
			
			String byte64Ran = curDeal.getCertInfo(generateCert,30);
			PrintUtil.printWithHex(curDeal.base64Decode(byte64Ran));
			
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
}
