/*
 * Requests random data of length 16 from the inherited sed engine and prints it. Checked failures
 * are printed and do not fail the test.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_GenRandom extends BaseTest {
	@Test
	public void Test1() {
		try {
			String result = sed.SOF_genRandom((short) 16);
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
