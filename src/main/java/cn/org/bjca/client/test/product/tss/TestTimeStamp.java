/*
 * Exercises the time-stamp service end to end in two forms, using the engine sed and the input
 * bytes inDataBytes inherited from BaseTSSTest. Each test builds a request from the data and turns
 * that request into a stamp. It then verifies the stamp against the same bytes and prints details
 * read back from it.
 */
package cn.org.bjca.client.test.product.tss;

import cn.org.bjca.client.test.product.BaseTSSTest;

import org.junit.Assert;
import org.junit.Test;

public class TestTimeStamp extends BaseTSSTest {

	@Test
	public void testTS() throws Exception 
	{
		String requestStr = sed.createTSRequest(inDataBytes, true);
		Assert.assertNotNull(requestStr);
		System.out.println("验证时间戳功能：创建时间戳请求成功");
		String timeStampStr = sed.createTS(requestStr);
		Assert.assertNotNull(timeStampStr);
		System.out.println("验证时间戳功能：创建时间戳响应成功");
		// Passes only when verifyTS returns exactly 1 for the stamp checked against the same bytes
		// that built the request.
		Assert.assertTrue(sed.verifyTS(timeStampStr, inDataBytes) == 1);
		System.out.println("验证时间戳功能：验证时间戳响应成功");
		System.out.println("原文产生时间戳：" + sed.createTSByOriginalData(inDataBytes));
		System.out.println(sed.getTSInfo(timeStampStr, 1));
	}
	
	@Test
	public void testStandardTS() throws Exception 
	{
		String requestStr = sed.createStandardTSRequest(inDataBytes, true);
		Assert.assertNotNull(requestStr);
		System.out.println("验证时间戳功能：创建时间戳请求成功");
		String timeStampStr = sed.createStandardTS(requestStr);
		Assert.assertNotNull(timeStampStr);
		System.out.println("验证时间戳功能：创建时间戳响应成功");
		Assert.assertTrue(sed.verifyStandardTS(timeStampStr, inDataBytes) == 1);
		System.out.println("验证时间戳功能：验证时间戳响应成功");
		// Queries the standard stamp with selectors 1 through 5 and prints each result without
		// asserting on any of them.
		System.out.println(sed.getStandardTSInfo(timeStampStr, 1));
		System.out.println(sed.getStandardTSInfo(timeStampStr, 2));
		System.out.println(sed.getStandardTSInfo(timeStampStr, 3));
		System.out.println(sed.getStandardTSInfo(timeStampStr, 4));
		System.out.println(sed.getStandardTSInfo(timeStampStr, 5));
	}
}
