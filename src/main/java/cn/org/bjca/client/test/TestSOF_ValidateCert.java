/*
 * Checks the inherited `cert_sm2` certificate through the service and prints the integer status
 * code it returns; errors are printed, not rethrown.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_ValidateCert extends BaseTest{
	
	
	@Test
	public void test1(){
		try {

			// The result is an `int` status rather than a boolean, and it is only printed.
			int verifyCert = sed.SOF_validateCert(cert_sm2);
			System.out.println(verifyCert);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
}
