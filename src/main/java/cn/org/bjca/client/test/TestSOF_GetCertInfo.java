/*
 * For each info type from 1 to 33, prints that field of the inherited cert through sed and of the
 * server certificate through sed_sm2.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_GetCertInfo extends BaseTest {

	@Test
	public void test1() {
		String rtISSTCN = null;

		for (int i = 1; i <= 33; i++) {
			try {
				rtISSTCN = sed.SOF_getCertInfo(cert, i);
				System.out.println(rtISSTCN);
				rtISSTCN = sed_sm2.SOF_getCertInfo(sed_sm2.SOF_getServerCertificate(), i);
				System.out.println(rtISSTCN);
			} catch (SOR_CommonClientException e) {
				e.printStackTrace();
				// The first failure ends the loop, so the remaining types are skipped.
				break;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
