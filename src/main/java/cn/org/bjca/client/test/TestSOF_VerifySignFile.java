package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_VerifySignFile extends BaseTest{
	
	
	
	@Test
	public void test1(){
		try {
			
			// Test1 and test2 verify against the inherited `cert`, using different method codes
			// and different signatures.
			sed.SOF_setSignMethod(65538L);
			boolean flag = sed.SOF_VerifySignedFile(cert, "D://readme.txt", "Rw6q8E6kVfQk67bp2zzD14Y+UKIuHUvUb/uNryc5KK3Rv8Tlh08ZFjofY6dFCo9JBnybHjwQotuoFKjCfJgnq1EtTyGcPvElKQUxYLU21/TShs0RdrtbT21FQxRYiLDMSWGNc4+3Gy84UFB8+UMgOUPzmua/JvSVAJVWhQF2I2Y=");
			System.out.println(flag);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	@Test
	public void test2(){
		try {
			
			sed.SOF_setSignMethod(65539L);
			boolean flag = sed.SOF_VerifySignedFile(cert, "D://readme.txt", "NMg0qPoG5vMCljFPknYLjHlBbsPjyO+DiycUjOW11pLXHM6DpZt91GfGtpXtoQuTNlQbwCb9rbSf9rLMwrX5kGW3QdScGFOKGwqIwLtMkStuAKS9KkwAf7uv2ToNG4hGd32Ocqg6oL34aiDGFivN9XJLn8nRnLnS0BEBm0JTzlI=");
			System.out.println(flag);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	@Test
	public void test3(){
		try {
			
			// Here the certificate comes from `sed_sm2`'s server rather than from `BaseTest`,
			// after setting a third method code on that client.
			sed_sm2.SOF_setSignMethod(65540L);
			String cert = sed_sm2.SOF_getServerCertificate();
			boolean flag = sed_sm2.SOF_VerifySignedFile(cert, "D://readme.txt", "MEUCIGOBHQRwwDaP2fe7aQFGRgqBwOa/VE9Ja9/NsjAfAa2vAiEA4i3zi5y2yHOCjUmgV1GM3UTGkOSSO2YpDPXd8xzrV+o=");
			System.out.println(flag);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
