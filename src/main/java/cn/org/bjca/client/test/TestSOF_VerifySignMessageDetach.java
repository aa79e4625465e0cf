/*
 * Exercises detached verification, where the content and the signature reach
 * SOF_verifySignedMessageDetach on the inherited sed field as separate arguments, with content
 * first and signature second. The content is the bytes of "hello" and the signature is the
 * hard-coded Base64 string held in pkcs7. The boolean result is printed, not asserted, and checked
 * exceptions are only printed, so the case passes regardless of the outcome.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_VerifySignMessageDetach extends BaseTest{

	@Test
	public void test1(){
		try {
			// The string is used exactly as written, so any change to it, including line breaks
			// added for readability, hands the verifier a different signature.
			String pkcs7 = "MIIGhgYJKoZIhvcNAQcCoIIGdzCCBnMCAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCBUgwggVEMIIELKADAgECAgosMAAAAAAAAHELMA0GCSqGSIb3DQEBBQUAMFIxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0xMB4XDTE2MDExMjE2MDAwMFoXDTIyMDExMzE1NTk1OVowXTELMAkGA1UEBhMCQ04xFTATBgNVBAoMDGJqY2F0ZXN0emxnbDEPMA0GA1UECwwGcnNhODkwMSYwJAYDVQQDDB1Ec3Zz5pWw5a2X562+5ZCN5rWL6K+VcnNhMTAyNDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAxs9vSqFjZDPp2tH8ZjUk277kcYf1gegK4p9uF1Gitq8gyC3tly/mG8NjLCqXo3ziwho2T95qRIZEssovyHfspuPO6c2k0Cp7R3W+Mpj2WsyAiIrEyVVFj8iXFyBpz5HT5fvVUn8a0iTe1NUte7zLkBT76pQVm5O/ehOERDMRVEcCAwEAAaOCApMwggKPMB8GA1UdIwQYMBaAFKw77K8Mo1AO76+vtE9sO9vRV9KJMIGtBgNVHR8EgaUwgaIwbKBqoGikZjBkMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMTEQMA4GA1UEAxMHY2EzY3JsMTAyoDCgLoYsaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2EzY3JsMS5jcmwwCQYDVR0TBAIwADARBglghkgBhvhCAQEEBAMCAP8wFwYIYIZIAYb4RAIEC0pKMTIzNDU2Nzg5MBsGCCpWhkgBgTABBA85OTkwMDAxMDAxMTgwMTEwFAYFKlYLBwkEC0pKMTIzNDU2Nzg5MBoGBipWCwcBCAQQMTk5Q0BKSjEyMzQ1Njc4OTAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MIHnBgNVHSAEgd8wgdwwNQYJKoEcAcU4gRUBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQMwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUEMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMAsGA1UdDwQEAwID+DATBgoqgRyG7zICAQEeBAUMAzUzNjANBgkqhkiG9w0BAQUFAAOCAQEAO9XI8rMiZjdFsEunbv2EJ/DixrW/wfpCXOYpYDfyMJRPIJpXdT6FCeJ0IOKf1Qdu1MNtY9R06xqgjmBT897uGmXNiisJFNyBGXDST1NDjhoB4vBzeY8aVD+cK0n78uEz5OoXwoLD9LwFMTrxr7PgJepVxlWU7JY5DXsThbI9iSIad04C9E9Zcmk8uU7NCQ+BmILrvvBDcAEAJTgRoLSf11Ue0fInMbiKjHhOqgNBQ1FqvXOSQ0LOPT/iLuEROgSSAfQ+UQeZomYqP6Lqu3hbjQtzqc+Wi7tbPB6M0+cGJS44kyN/Xratak3gJUIGT9bYcPo6rUwUNemuetKZapelXTGCAQYwggECAgEBMGAwUjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTECCiwwAAAAAAAAcQswCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAASBgAAuR6g6TJLDlbpYcnE7EVqpLB9gKQo9SztyXJNi3Az5+cVpbCOccDcVNSnPuf51VgvUfAEF6j80V3Cgx9SCeY97vegKRMcVzacgrM84eIX8EELPqreWI89yKrUJXGIWYbvO4ouL4/tspSSeWBEfUTH5h8VsyofJIWCd+po82Am1";
			// getBytes() with no argument uses the platform default charset. For the ASCII text
			// "hello", common defaults such as UTF-8 and GB18030 all give the same five bytes, so
			// the content stays identical across machines. Non-ASCII content would need an
			// explicit charset to stay stable.
			boolean result = sed.SOF_verifySignedMessageDetach("hello".getBytes(), pkcs7);
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
