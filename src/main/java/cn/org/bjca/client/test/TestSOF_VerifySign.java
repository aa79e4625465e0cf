/*
 * Verifies fixed signatures over "hello" against the certificate each client gets from the server.
 * Test1 uses `sed` and Test2 uses `sed_sm2`. Unlike the other tests, these methods declare the
 * exceptions instead of catching them, so a failed call fails the test.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_VerifySign extends BaseTest{
	
	@Test
	public void Test1() throws SOR_CommonClientException, UnsupportedEncodingException{
		
		// The verifying certificate is fetched live, so the fixed signature passes only if that
		// server still uses the key that produced it.
		String cert = sed.SOF_getServerCertificate();
		boolean result	= sed.SOF_VerifySignedData(cert, "hello", "AC5HqDpMksOVulhycTsRWqksH2ApCj1LO3Jck2LcDPn5xWlsI5xwNxU1Kc+5/nVWC9R8AQXqPzRXcKDH1IJ5j3u96ApExxXNpyCszzh4hfwQQs+qt5Yjz3IqtQlcYhZhu87ii4vj+2ylJJ5YER9RMfmHxWzKh8khYJ36mjzYCbU=");
		System.out.println(result);
	}
	
	
	@Test
	public void Test2() throws SOR_CommonClientException, UnsupportedEncodingException{
		
		// Same check through `sed_sm2`, with a different fixed signature and that client's own
		// server certificate.
		String cert = sed_sm2.SOF_getServerCertificate();
		boolean result	= sed_sm2.SOF_VerifySignedData(cert, "hello", "MEUCIQCPwiEEXpuMYiNHgakeRW6kzcn42tmV4dq5/UTyiCbM3gIgMHw3lJuU4vCRp1huyFqdll3uDijiONt+eWGIJodrYxE=");
		System.out.println(result);
	}
	
}
