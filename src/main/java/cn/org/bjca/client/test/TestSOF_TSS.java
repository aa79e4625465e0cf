/*
 * Chains the time-stamp calls on `sed_tss`: it builds a request, turns it into a response, checks
 * the response against "hello", then reads info items 1 to 3 from it.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_TSS extends BaseTest {
	@Test
	public void test1() {
		try {
			String request = sed_tss.SOF_createTimeStampRequest("hello".getBytes());
			System.out.println(request);

			// Each step takes the string made by the step before it, so these calls must stay in
			// this order.
			String response = sed_tss.SOF_createTimeStampResponse(request);
			System.out.println(response);

			boolean flag = sed_tss.SOF_verifyTimeStamp("hello",response);
			System.out.println(flag);

			// `i < 4` means indices 1, 2 and 3; every call reads from the same response.
			for (short i = 1; i < 4; i++) {
				String timeInfo = sed_tss.SOF_getTimeStampInfo(response, i);
				System.out.println(timeInfo);
			}
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
