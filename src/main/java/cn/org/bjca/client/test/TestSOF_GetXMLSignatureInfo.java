/*
 * Asks the signing service to pull information out of a fixed, already-signed XML document and
 * prints what comes back. One test sends the same document four times, each time with a different
 * index, and prints each answer. The client object `sed` is inherited from `BaseTest`. Errors are
 * printed rather than rethrown, so the test method returns normally either way.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_GetXMLSignatureInfo extends BaseTest{
	
	@Test
	public void test1(){
		try {
			
			// Runs the index from 1 through 4 inclusive, so it makes four requests. The loop
			// variable is a `short` to match the index argument passed in the call.
			for (short i = 1; i <= 4; i++) {
				
				// The document holds `SignedInfo`, `SignatureValue`, a `KeyInfo` certificate and
				// an `Object` element. The `Reference` URI "#TheFirstObjcet" points at that
				// `Object` by its `id`, so the two spellings must stay identical if the payload is
				// edited. The XML declaration names GB18030 as the encoding.
				String signCert = sed.SOF_getXMLSignatureInfo("<?xml version=\"1.0\" encoding=\"GB18030\"?><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"></SignatureMethod><Reference URI=\"#TheFirstObjcet\"><Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod><DigestValue>IQpMylyTbfJ/ujID+Y4yDF3yYyo=</DigestValue></Reference></SignedInfo><SignatureValue>w8ltEsbEsgyJ81RUhd5DzYJgszUP6BblCWZHlmFB+0SJ4g/PRmINMmr5lZnfMNxaoIC8sHRJxWEW9X9xUWL/Xh+7XNm8rrDOMcoVeQ8jK11xXawFH0KGhEYZNH5vIWnf/1llcfX/ryTA3tN4Jp8+ZWh6xs3888Hq9pjLLQoHcHI=</SignatureValue><KeyInfo><X509Data><X509Certificate>MIIFRDCCBCygAwIBAgIKLDAAAAAAAABxCzANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMTAeFw0xNjAxMTIxNjAwMDBaFw0yMjAxMTMxNTU5NTlaMF0xCzAJBgNVBAYTAkNOMRUwEwYDVQQKDAxiamNhdGVzdHpsZ2wxDzANBgNVBAsMBnJzYTg5MDEmMCQGA1UEAwwdRHN2c+aVsOWtl+etvuWQjea1i+ivlXJzYTEwMjQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMbPb0qhY2Qz6drR/GY1JNu+5HGH9YHoCuKfbhdRoravIMgt7Zcv5hvDYywql6N84sIaNk/eakSGRLLKL8h37KbjzunNpNAqe0d1vjKY9lrMgIiKxMlVRY/Ilxcgac+R0+X71VJ/GtIk3tTVLXu8y5AU++qUFZuTv3oThEQzEVRHAgMBAAGjggKTMIICjzAfBgNVHSMEGDAWgBSsO+yvDKNQDu+vr7RPbDvb0VfSiTCBrQYDVR0fBIGlMIGiMGygaqBopGYwZDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTExEDAOBgNVBAMTB2NhM2NybDEwMqAwoC6GLGh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9wdGNhL2NhM2NybDEuY3JsMAkGA1UdEwQCMAAwEQYJYIZIAYb4QgEBBAQDAgD/MBcGCGCGSAGG+EQCBAtKSjEyMzQ1Njc4OTAbBggqVoZIAYEwAQQPOTk5MDAwMTAwMTE4MDExMBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAaBgYqVgsHAQgEEDE5OUNASkoxMjM0NTY3ODkwKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDCB5wYDVR0gBIHfMIHcMDUGCSqBHAHFOIEVATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQIwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUDMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVBDAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczALBgNVHQ8EBAMCA/gwEwYKKoEchu8yAgEBHgQFDAM1MzYwDQYJKoZIhvcNAQEFBQADggEBADvVyPKzImY3RbBLp279hCfw4sa1v8H6QlzmKWA38jCUTyCaV3U+hQnidCDin9UHbtTDbWPUdOsaoI5gU/Pe7hplzYorCRTcgRlw0k9TQ44aAeLwc3mPGlQ/nCtJ+/LhM+TqF8KCw/S8BTE68a+z4CXqVcZVlOyWOQ17E4WyPYkiGndOAvRPWXJpPLlOzQkPgZiC677wQ3ABACU4EaC0n9dVHtHyJzG4iox4TqoDQUNRar1zkkNCzj0/4i7hEToEkgH0PlEHmaJmKj+i6rt4W40Lc6nPlou7WzwejNPnBiUuOJMjf162rWpN4CVCBk/W2HD6Oq1MFDXprnrSmWqXpV0=</X509Certificate></X509Data></KeyInfo><Object id=\"TheFirstObjcet\"><SVS><whiteLists></whiteLists><configuration><ip>192.168.136.12</ip><netmask>255.255.255.0</netmask><gateway>192.168.136.254</gateway><dns></dns><port>8000</port><minthread>101</minthread><maxthread>201</maxthread><timeout>2001</timeout><sysloghost>192.168.136.12</sysloghost></configuration><applications><application>SVSDefault</application><application>SM2</application></applications><svslog><systemsize>10000kb</systemsize><errorsize>10000kb</errorsize><debugsize>10000kb</debugsize><isdebug>false</isdebug></svslog><database><synchronous>true</synchronous></database></SVS></Object></Signature>",i);
				System.out.println(signCert);
			}
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
