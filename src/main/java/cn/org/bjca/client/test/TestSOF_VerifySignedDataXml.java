/*
 * Verifies an XML signature held entirely in one string by passing it to SOF_VerifySignedDataXml
 * on the inherited sed field and printing the boolean it returns. The document is a Signature
 * element whose single Reference points by id to an Object element inside the same document. The
 * signed content, its digest, the signature value and the signer's certificate therefore all
 * travel together in one literal. No assertion is made and checked exceptions are only printed, so
 * the case passes whatever the verifier decides.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_VerifySignedDataXml extends BaseTest {

	@Test
	public void test1() {

		try {
			// Under XML Signature rules, any edit inside the Object changes the canonicalized
			// content the Reference covers, so DigestValue no longer matches. Edits in SignedInfo
			// instead change what SignatureValue covers. The Reference URI must match the Object's
			// id attribute exactly as spelled, or the reference cannot be resolved. The listed
			// transform is the with-comments form of canonicalization, so even adding an XML
			// comment inside the Object alters the digest. The prolog declares GB18030, but the
			// input is a Java String, so how that declaration is honoured depends on how the call
			// turns it into bytes.
			boolean result = sed.SOF_VerifySignedDataXml("<?xml version=\"1.0\" encoding=\"GB18030\"?><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"></SignatureMethod><Reference URI=\"#TheFirstObjcet\"><Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod><DigestValue>IQpMylyTbfJ/ujID+Y4yDF3yYyo=</DigestValue></Reference></SignedInfo><SignatureValue>w8ltEsbEsgyJ81RUhd5DzYJgszUP6BblCWZHlmFB+0SJ4g/PRmINMmr5lZnfMNxaoIC8sHRJxWEW9X9xUWL/Xh+7XNm8rrDOMcoVeQ8jK11xXawFH0KGhEYZNH5vIWnf/1llcfX/ryTA3tN4Jp8+ZWh6xs3888Hq9pjLLQoHcHI=</SignatureValue><KeyInfo><X509Data><X509Certificate>MIIFRDCCBCygAwIBAgIKLDAAAAAAAABxCzANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMTAeFw0xNjAxMTIxNjAwMDBaFw0yMjAxMTMxNTU5NTlaMF0xCzAJBgNVBAYTAkNOMRUwEwYDVQQKDAxiamNhdGVzdHpsZ2wxDzANBgNVBAsMBnJzYTg5MDEmMCQGA1UEAwwdRHN2c+aVsOWtl+etvuWQjea1i+ivlXJzYTEwMjQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMbPb0qhY2Qz6drR/GY1JNu+5HGH9YHoCuKfbhdRoravIMgt7Zcv5hvDYywql6N84sIaNk/eakSGRLLKL8h37KbjzunNpNAqe0d1vjKY9lrMgIiKxMlVRY/Ilxcgac+R0+X71VJ/GtIk3tTVLXu8y5AU++qUFZuTv3oThEQzEVRHAgMBAAGjggKTMIICjzAfBgNVHSMEGDAWgBSsO+yvDKNQDu+vr7RPbDvb0VfSiTCBrQYDVR0fBIGlMIGiMGygaqBopGYwZDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTExEDAOBgNVBAMTB2NhM2NybDEwMqAwoC6GLGh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9wdGNhL2NhM2NybDEuY3JsMAkGA1UdEwQCMAAwEQYJYIZIAYb4QgEBBAQDAgD/MBcGCGCGSAGG+EQCBAtKSjEyMzQ1Njc4OTAbBggqVoZIAYEwAQQPOTk5MDAwMTAwMTE4MDExMBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAaBgYqVgsHAQgEEDE5OUNASkoxMjM0NTY3ODkwKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDCB5wYDVR0gBIHfMIHcMDUGCSqBHAHFOIEVATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQIwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUDMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVBDAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczALBgNVHQ8EBAMCA/gwEwYKKoEchu8yAgEBHgQFDAM1MzYwDQYJKoZIhvcNAQEFBQADggEBADvVyPKzImY3RbBLp279hCfw4sa1v8H6QlzmKWA38jCUTyCaV3U+hQnidCDin9UHbtTDbWPUdOsaoI5gU/Pe7hplzYorCRTcgRlw0k9TQ44aAeLwc3mPGlQ/nCtJ+/LhM+TqF8KCw/S8BTE68a+z4CXqVcZVlOyWOQ17E4WyPYkiGndOAvRPWXJpPLlOzQkPgZiC677wQ3ABACU4EaC0n9dVHtHyJzG4iox4TqoDQUNRar1zkkNCzj0/4i7hEToEkgH0PlEHmaJmKj+i6rt4W40Lc6nPlou7WzwejNPnBiUuOJMjf162rWpN4CVCBk/W2HD6Oq1MFDXprnrSmWqXpV0=</X509Certificate></X509Data></KeyInfo><Object id=\"TheFirstObjcet\"><SVS><whiteLists></whiteLists><configuration><ip>192.168.136.12</ip><netmask>255.255.255.0</netmask><gateway>192.168.136.254</gateway><dns></dns><port>8000</port><minthread>101</minthread><maxthread>201</maxthread><timeout>2001</timeout><sysloghost>192.168.136.12</sysloghost></configuration><applications><application>SVSDefault</application><application>SM2</application></applications><svslog><systemsize>10000kb</systemsize><errorsize>10000kb</errorsize><debugsize>10000kb</debugsize><isdebug>false</isdebug></svslog><database><synchronous>true</synchronous></database></SVS></Object></Signature>");
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
