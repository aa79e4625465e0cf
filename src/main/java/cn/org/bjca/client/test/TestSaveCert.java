/*
 * Sets the engine's profile directory, then prints each field of every certificate line (indexed i
 * j) and a signature of a fixed string.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestSaveCert {

	public static void main(String[] args) throws Exception {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal see = SecurityEngineDeal.getInstance("SVSDefault");
		
		String certAll = see.getAllCert();
		String[] lineCert = certAll.split("\n");
		
		for (int i = 0; i < lineCert.length; i++) {
			// getAllCert output is split into lines and then on commas, so "1 0" is the first
			// field of the second line.
			String[] oneCert = lineCert[i].split(",");
			for (int j = 0; j < oneCert.length; j++) {
				System.out.println(i+" "+j+" "+oneCert[j]);
			}
		}
		
		
		String asd = see.signData("abcd");
		
		System.out.println(asd);
	}

}
