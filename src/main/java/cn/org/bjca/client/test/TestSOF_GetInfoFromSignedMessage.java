/*
 * Extracts information types 1 to 3 from one fixed Base64 signed message through the inherited sed
 * engine and prints each result as text. The loop runs with i = 1, 2 and 3 and casts i to short,
 * because that is the type the call takes. The first checked exception is printed and ends the
 * loop, so the types after it are not tried.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_GetInfoFromSignedMessage extends BaseTest {

	@Test
	public void Test1() {
		// Both holders are declared outside the loop and reassigned on every pass. The message is
		// the same on each pass, so only the requested type changes.
		byte[] byt = null;
		String signedData = null;
		for (int i = 1; i < 4; i++) {
			try {
				signedData = "MIIGjwYJKoZIhvcNAQcCoIIGgDCCBnwCAQExCzAJBgUrDgMCGgUAMBQGCSqGSIb3DQEHAaAHBAVoZWxsb6CCBUgwggVEMIIELKADAgECAgosMAAAAAAAAHELMA0GCSqGSIb3DQEBBQUAMFIxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0xMB4XDTE2MDExMjE2MDAwMFoXDTIyMDExMzE1NTk1OVowXTELMAkGA1UEBhMCQ04xFTATBgNVBAoMDGJqY2F0ZXN0emxnbDEPMA0GA1UECwwGcnNhODkwMSYwJAYDVQQDDB1Ec3Zz5pWw5a2X562+5ZCN5rWL6K+VcnNhMTAyNDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAxs9vSqFjZDPp2tH8ZjUk277kcYf1gegK4p9uF1Gitq8gyC3tly/mG8NjLCqXo3ziwho2T95qRIZEssovyHfspuPO6c2k0Cp7R3W+Mpj2WsyAiIrEyVVFj8iXFyBpz5HT5fvVUn8a0iTe1NUte7zLkBT76pQVm5O/ehOERDMRVEcCAwEAAaOCApMwggKPMB8GA1UdIwQYMBaAFKw77K8Mo1AO76+vtE9sO9vRV9KJMIGtBgNVHR8EgaUwgaIwbKBqoGikZjBkMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMTEQMA4GA1UEAxMHY2EzY3JsMTAyoDCgLoYsaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2EzY3JsMS5jcmwwCQYDVR0TBAIwADARBglghkgBhvhCAQEEBAMCAP8wFwYIYIZIAYb4RAIEC0pKMTIzNDU2Nzg5MBsGCCpWhkgBgTABBA85OTkwMDAxMDAxMTgwMTEwFAYFKlYLBwkEC0pKMTIzNDU2Nzg5MBoGBipWCwcBCAQQMTk5Q0BKSjEyMzQ1Njc4OTAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MIHnBgNVHSAEgd8wgdwwNQYJKoEcAcU4gRUBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQMwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUEMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMAsGA1UdDwQEAwID+DATBgoqgRyG7zICAQEeBAUMAzUzNjANBgkqhkiG9w0BAQUFAAOCAQEAO9XI8rMiZjdFsEunbv2EJ/DixrW/wfpCXOYpYDfyMJRPIJpXdT6FCeJ0IOKf1Qdu1MNtY9R06xqgjmBT897uGmXNiisJFNyBGXDST1NDjhoB4vBzeY8aVD+cK0n78uEz5OoXwoLD9LwFMTrxr7PgJepVxlWU7JY5DXsThbI9iSIad04C9E9Zcmk8uU7NCQ+BmILrvvBDcAEAJTgRoLSf11Ue0fInMbiKjHhOqgNBQ1FqvXOSQ0LOPT/iLuEROgSSAfQ+UQeZomYqP6Lqu3hbjQtzqc+Wi7tbPB6M0+cGJS44kyN/Xratak3gJUIGT9bYcPo6rUwUNemuetKZapelXTGCAQYwggECAgEBMGAwUjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTECCiwwAAAAAAAAcQswCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAASBgAAuR6g6TJLDlbpYcnE7EVqpLB9gKQo9SztyXJNi3Az5+cVpbCOccDcVNSnPuf51VgvUfAEF6j80V3Cgx9SCeY97vegKRMcVzacgrM84eIX8EELPqreWI89yKrUJXGIWYbvO4ouL4/tspSSeWBEfUTH5h8VsyofJIWCd+po82Am1";
				// The cast to short is exact here, because i never goes above 3.
				byt = sed.SOF_getInfoFromSignedMessage(signedData, (short) i);
				// new String(byt) decodes with the platform default charset, so any item that is
				// not text in that charset prints as garbled characters. A null return would make
				// this constructor throw a NullPointerException, which none of the catch blocks
				// handles, so the test would fail.
				System.out.println(new String(byt));
			} catch (SOR_CommonClientException e) {
				e.printStackTrace();
				// Because the loop breaks on the first failure, one unsupported type hides the
				// results for every type after it.
				break;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			} 
		} 
	}
}
