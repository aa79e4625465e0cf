/*
 * Sends the inherited `signDataXml` value to the service's XML-signing call and prints the signed
 * result; failures are printed, not rethrown.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_SIgnDataXml extends BaseTest{
	
	@Test
	public void test1(){
		try {
			
			// No assertion follows; the signed XML is only written to standard output.
			String xmlSign = sed.SOF_signDataXML(signDataXml);
			System.out.println(xmlSign);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
