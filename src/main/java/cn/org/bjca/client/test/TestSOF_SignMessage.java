/*
 * Signs the bytes of "hello" through the inherited `sed` client and prints the returned signature;
 * exceptions are printed and swallowed.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_SignMessage extends BaseTest{
	
	@Test
	public void test1(){
		try {
			
			// `getBytes()` with no argument uses the platform default charset, so the signed bytes
			// can differ between machines for non-ASCII input.
			String string = sed.SOF_SignMessage("hello".getBytes());
			System.out.println(string);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
