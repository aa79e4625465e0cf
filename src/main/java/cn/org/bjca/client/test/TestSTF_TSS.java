/*
 * Three independent JUnit cases call timestamp methods on the inherited sed_tss_sm2 field. One
 * builds a request from raw content, one builds a response from a stored request, and one checks a
 * stored timestamp against a certificate. Each case uses its own hard-coded input rather than the
 * previous case's output, so JUnit may run them in any order. Results are printed, not asserted.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSTF_TSS extends BaseTest {

	@Test
	public void test1() {
		String signature;
		try {
			// The bytes of "hello" come from the platform default charset, which gives the same
			// bytes for this ASCII text on common platforms. The returned String is printed as is.
			signature = sed_tss_sm2.STF_createTSRequest("hello".getBytes());
			System.out.println(signature);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	@Test
	public void test2() {
		String signature;
		try {
			// A fixed Base64 request is passed instead of test1's output, so test2 does not depend
			// on test1 having run or passed.
			signature = sed_tss_sm2.STF_createTSResponse("MDUCAQEwLQYJKoEcz1UBgxEBBCC+y7+q5lSLi/DPytWicYPNG+YJOxzOzMMD2cYdCmRSaAEB/w==");
			System.out.println(signature);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public void test3() {
		try {

			// Java evaluates arguments left to right, so sed_tss.SOF_getServerCertificate() runs
			// before verification starts. A SOR_CommonClientException from it lands in the same
			// catch, and verification is never attempted. The certificate comes from the sed_tss
			// field, while verification runs on sed_tss_sm2.
			boolean verifysignature = sed_tss_sm2.STF_verifyTSValidity(
					"MIIEnDADAgEAMIIEkwYKKoEcz1UGAQQCAqCCBIMwggR/AgEBMQ8wDQYJKoEcz1UBgxEBBQAwcQYLKoZIhvcNAQkQAQSgYgRgMF4CAQEGCCsGAQUFBwMIMC0GCSqBHM9VAYMRAQQgvsu/quZUi4vwz8rVonGDzRvmCTsczszDA9nGHQpkUmgCBAX14QEYDzIwMTgxMTA5MDI1MzM0WjAJAgEBgAEBgQEBoIICwzCCAr8wggJkoAMCAQICCi0QAAAAAAAFbX4wCgYIKoEcz1UBg3UwRDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMB4XDTE2MDExMjE2MDAwMFoXDTIyMDExMzE1NTk1OVowbzEjMCEGA1UEAwwa5YyX5LqsQ0Hml7bpl7TmiLPmtYvor5VzbTIxFDASBgNVBAsMC1RzczEyMzQ1Njc4MQ0wCwYDVQQKDARCSkNBMRYwFAYDVQQKDA1iamNhc20ydGVzdGVyMQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABJTtBO+Bp0IQYsrMObkCLkReS+12qDqlI8jEN1Ly6DofUmp5xwN3dNUByLAbUoXxnl2g6e8pr3QlkAyi2RkOP1WjggERMIIBDTAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjCBmwYDVR0fBIGTMIGQMF+gXaBbpFkwVzELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMREwDwYDVQQDEwhjYTIxY3JsMjAtoCugKYYnaHR0cDovL2NybC5iamNhLm9yZy5jbi9jcmwvY2EyMWNybDIuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zALBgNVHQ8EBAMCA/gwFgYDVR0lAQH/BAwwCgYIKwYBBQUHAwgwFAYKKoEchu8yAgEBHgQGDAQxMDUwMAoGCCqBHM9VAYN1A0kAMEYCIQC6CfGaFEGQVsy2wxaSm3entL3DcIFIAZFDrvyP2aexiwIhAK8Jage3NCmk5CHM9Ubo12XjV48IBErQ+3rPGv4d4ak5MYIBLTCCASkCAQEwUjBEMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0ECCi0QAAAAAAAFbX4wDAYIKoEcz1UBgxEFAKBrMBoGCSqGSIb3DQEJAzENBgsqhkiG9w0BCRABBDAcBgkqhkiG9w0BCQUxDxcNMTgxMTA5MDI1MzM0WjAvBgkqhkiG9w0BCQQxIgQghyfiXRtdboY9W7el5ywZh0K95oibBqEC23cA78U0X6MwDQYJKoEcz1UBgi0BBQAERjBEAiB2yziXg5p0WIj3S9oOWTWlwe367hI0d/gK8fAVnA3fVwIgEb6+6qsb+F3M0J2harwDSbnV4uBseG8pWPINSjZTtA4=",
					0, 0, sed_tss.SOF_getServerCertificate());
			System.out.println(verifysignature);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
