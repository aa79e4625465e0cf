/*
 * Fetches the server certificate from the inherited sed engine, encrypts a fixed message to it and
 * prints the result. Checked failures are printed and do not fail the test.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_EncryptData extends BaseTest{

	@Test
	public void test1(){
		try {
			String serverCert = sed.SOF_getServerCertificate();
			// getBytes() uses the platform default charset, so the bytes that get encrypted depend
			// on the JVM's encoding.
			String result = sed.SOF_encryptData(serverCert, "1.保持在同一目录下,双击DownBusinessLog.exe执行业务日志增量下载工具;".getBytes());
			System.out.println(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		}
	}
}
