/*
 * Asks the service for a detached signature over the bytes of "hello" and prints it; errors are
 * printed, not rethrown.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_SignMessageDetach extends BaseTest {
	@Test
	public void test1() {
		try {

			// The detached result leaves out the signed content, so a verifier must be given
			// "hello" separately.
			String sign = sed.SOF_signMessageDetach("hello".getBytes());
			System.out.println(sign);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
