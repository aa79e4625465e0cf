/*
 * Runs the trust-list calls on `sed` against the service: listing the names, reading one list by
 * name, setting a list from an encoded value, and deleting that list. Test2, test3 and test4 all
 * use the same list name. Their outcome depends on state kept by the server between calls. JUnit
 * does not guarantee running the methods in source order, so a read or delete may run before or
 * after the set. Each result is only printed.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_TrustList extends BaseTest{
	
	
	
	
	@Test
	public void test1(){
		try {
			
			// Returns the names of every stored trust list in one string.
			String names = sed.SOF_getCertTrustListAltNames();
			System.out.println(names);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	@Test
	public void test2(){
		try {
			// Reads one list by the name that test3 writes and test4 removes.
			String trustList = sed.SOF_getCertTrustList("BJCASM2CA");
			System.out.println(trustList);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public void test3(){
		try {
			// Stores the encoded value under that name and prints the returned success flag.
			boolean flag = sed.SOF_setCertTrustList("BJCASM2CA", "MIIEfQYJKoZIhvcNAQcCoIIEbjCCBGoCAQExADALBgkqhkiG9w0BBwGgggRSMIIClzCCAjygAwIBAgIQdd/IVUqMA6s1z1nouGE7njAMBggqgRzPVQGDdQUAMC4xCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEPMA0GA1UEAwwGUk9PVENBMB4XDTEzMDExNjExMDczMVoXDTMzMDExMTExMDczMVowRDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEioqqRw0qmjPYUF+6SWgWI1JzDHPGO0iTjSa5m0MuR/QB83yLBknccZ3T1qwdgv27e3qqKMdA3U3ipZkz6qxVk6OCASIwggEeMB8GA1UdIwQYMBaAFEwysZfZMxvEpgXBxuWLYlvwl3ZYMA8GA1UdEwEB/wQFMAMBAf8wgboGA1UdHwSBsjCBrzBBoD+gPaQ7MDkxCzAJBgNVBAYTAkNOMQ4wDAYDVQQKDAVOUkNBQzEMMAoGA1UECwwDQVJMMQwwCgYDVQQDDANhcmwwKqAooCaGJGh0dHA6Ly93d3cucm9vdGNhLmdvdi5jbi9hcmwvYXJsLmNybDA+oDygOoY4bGRhcDovL2xkYXAucm9vdGNhLmdvdi5jbjozODkvQ049YXJsLE9VPUFSTCxPPU5SQ0FDLEM9Q04wDgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAMBggqgRzPVQGDdQUAA0cAMEQCIFiMoH1BR7I3DmlPk5uhui/W2cX6iPAdnXI4LSPUg9T9AiB06XDp+wsPScMBYzRuY5xBC7IiC+nj+ehMDmkLD4mXKjCCAbMwggFXoAMCAQICCGni/sAXCsZ7MAwGCCqBHM9VAYN1BQAwLjELMAkGA1UEBhMCQ04xDjAMBgNVBAoMBU5SQ0FDMQ8wDQYDVQQDDAZST09UQ0EwHhcNMTIwNzE0MDMxMTU5WhcNNDIwNzA3MDMxMTU5WjAuMQswCQYDVQQGEwJDTjEOMAwGA1UECgwFTlJDQUMxDzANBgNVBAMMBlJPT1RDQTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABDDwnGuqZoHHIbE39lJwXi/a7aeJ8PorZNSs65m56qNOZVMJMJVivuDiK7RXQKp0U1e0Pb9YbZL+Nk7CLrc3ddujXTBbMB8GA1UdIwQYMBaAFEwysZfZMxvEpgXBxuWLYlvwl3ZYMAwGA1UdEwQFMAMBAf8wCwYDVR0PBAQDAgEGMB0GA1UdDgQWBBRMMrGX2TMbxKYFwcbli2Jb8Jd2WDAMBggqgRzPVQGDdQUAA0gAMEUCIBtW0i3jl6d6AfB+2+d1vgijj5dj5J5lhKv5TIbZ9uR5AiEA2hw4FsVhbZwqwYx9ev1txM5+/1P1Y6OcSKQ6IlYbC8IxAA==");
			System.out.println(flag);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public  void test4(){
		try {
			
			// Removes the list by the same name; a later run of test2 then depends on whether
			// test3 ran again first.
			boolean flag = sed.SOF_delCertTrustList("BJCASM2CA");
			System.out.println(flag);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	
	
}
