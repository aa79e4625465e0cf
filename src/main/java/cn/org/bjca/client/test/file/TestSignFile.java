/*
 * Signs one large local file with the engine, then prints the encoded server certificate; any
 * exception is printed and main returns normally.
 */
package cn.org.bjca.client.test.file;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestSignFile {

	public static void main(String[] args) {
		try {
			SecurityEngineDeal mode = SecurityEngineDeal.getInstance("SecXV3Default");
			
			String inputFile = "G:/centOS操作系统/CentOS-5.5-x86_64-bin-1of8.iso";
			
			mode.signFile(inputFile);

			String encodeCert = mode.getServerCertificate();
			System.out.println(encodeCert);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
