/*
 * Round-trips a timestamp over the bytes of "hello". It builds a request, gets a response, writes
 * both decoded to files, verifies the response against the same bytes and prints info for
 * selectors 1 to 3.
 */
package cn.org.bjca.client.test.timestamp;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;

public class TestTimeStamp {
	static String svs = "SecXV3Default";
	static String tss = "TSSDefault";

	public static void main(String[] args) {
		try {
			SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
			SecurityEngineDeal ts = SecurityEngineDeal.getInstance(tss);
			FileUtil fu = new FileUtil();
			byte[] test = "hello".getBytes();
			String req = ts.createTSRequest(test,true);
			System.out.println(req);

			String resp = ts.createTS(req);
			System.out.println(resp);
			byte[] imf0 = ts.base64Decode(req);
			byte[] imf1 = ts.base64Decode(resp);
			fu.writeFile(imf0, "C:\\Users\\tester\\Desktop\\tsssm2req");
			fu.writeFile(imf1, "C:\\Users\\tester\\Desktop\\tsssm2resp");
			// Verification must use the same bytes the request was built from; the integer result
			// is printed unchanged.
			int iver = ts.verifyTS(resp, "hello".getBytes());
			System.out.println(iver);

			// Runs with i = 1, 2 and 3.
			for(int i=1;i<4;i++){
				String result = ts.getTimeStampInfo(resp, i);
				System.out.println(result);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
