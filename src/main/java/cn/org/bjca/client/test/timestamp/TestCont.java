/*
 * Command-line checks of the engine's P7 counter-sign calls through the SVSDefault engine. main
 * runs name(), which reads a signature blob from disk and asks the engine to add a
 * counter-signature carrying one attribute. It then saves the result, prints it as Base64 and
 * verifies it against the input. yadeVoid performs only the verification half, using two embedded
 * Base64 blobs instead of a file. Both set the profile path before getting the engine, and both
 * write bytes to a fixed local file before calling verify.
 */
package cn.org.bjca.client.test.timestamp;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;

import java.io.UnsupportedEncodingException;

public class TestCont {
	
	/**
	 * Only name() runs. The checked exceptions of the engine and codec calls are declared rather
	 * than caught, so any failure ends the program with a stack trace.
	 */
	public static void main(String[] args) throws SVSConnectException, ApplicationNotFoundException, InitException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, UnsupportedEncodingException, CommonClientException {
		new TestCont().name();
	}
	
	/**
	 * Verifies an existing blob: cre is decoded into CERT and ori into SIGN, and SIGN is saved to
	 * disk. verifyP7CounterSignYbq then gets CERT as its first argument and SIGN as its second,
	 * the same order name() uses for its input blob and the generated one.
	 */
	public void yadeVoid() throws SVSConnectException,
	ApplicationNotFoundException, InitException,
	ParameterTooLongException, ParameterInvalidException,
	ParameterOutRangeException, UnsupportedEncodingException,
	CommonClientException {
		String cre = "MIIDBAYJKoZIhvcNAQcCoIIC9TCCAvECAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCAekwggHlMIIBTqADAgECAgRUZaMeMA0GCSqGSIb3DQEBBQUAMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMB4XDTE0MTExNDA2MzcxOFoXDTQ0MTEwNjA2MzcxOFowNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJOrA8MfMklAgZ8B6EE5Otdb9FrOkLSyikdRK75FV7SAl9AKpJ7boOQjiwAjTvjB+qLPHK37MXllXAvMuRowRblK/UFExvvNbNMkJpGXFYDaCqvP/iY43iN5TwMZGn/bfRY7VO0gopsrTl5lN5VwYlDQ4CMK+ZCq/dP7+ySn6V2pAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEARH7Ac2JAJRI/AdKITXjhGX802Mg0yGtAng2mGTCSLPq+KaxCT0QQoaKER4QMgHhLVYPNxmrWGy3uNV0+BnuAQGgLYZkHpNiACL1UEDWHNae2OD+H/1ZcGgRUM66xMU7hchRMqLf1J/cClYCg8l4ej9GUsBXCKpyq+jCNYLmj3uUxgeQwgeECAQEwPzA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZwIEVGWjHjAJBgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIGAajBOKqfZ9SlhuG/E5t9LprK+vkIEp3to7ydx6FuQFAKSILNBnjo5+Hw63UTC27Au3pABCiil++RaihrWYMpvJHqcV2ELlE3EKOWIw3OliOqwEmW3NilEGKS3x9HJm6pOrwtvdPY40QWuS6SxCY7PoGYPIp91vGR0goILF6PUkPQ=";
		String ori = "MIIH7wYJKoZIhvcNAQcCoIIH4DCCB9wCAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCBY4wggHlMIIBTqADAgECAgRUZaMeMA0GCSqGSIb3DQEBBQUAMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMB4XDTE0MTExNDA2MzcxOFoXDTQ0MTEwNjA2MzcxOFowNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJOrA8MfMklAgZ8B6EE5Otdb9FrOkLSyikdRK75FV7SAl9AKpJ7boOQjiwAjTvjB+qLPHK37MXllXAvMuRowRblK/UFExvvNbNMkJpGXFYDaCqvP/iY43iN5TwMZGn/bfRY7VO0gopsrTl5lN5VwYlDQ4CMK+ZCq/dP7+ySn6V2pAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEARH7Ac2JAJRI/AdKITXjhGX802Mg0yGtAng2mGTCSLPq+KaxCT0QQoaKER4QMgHhLVYPNxmrWGy3uNV0+BnuAQGgLYZkHpNiACL1UEDWHNae2OD+H/1ZcGgRUM66xMU7hchRMqLf1J/cClYCg8l4ej9GUsBXCKpyq+jCNYLmj3uUwggOhMIIDR6ADAgECAgoaEAAAAAAAAlXUMAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xMzA0MDExNjAwMDBaFw0xNTA0MDIxNTU5NTlaMF8xEjAQBgNVBCkMCTEyMzQ1Njc4MDEPMA0GA1UEAwwGc20yY2VyMQ0wCwYDVQQLDARiamNhMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQKDARiamNhMQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABD4pnWkfVWosz2SB2VcZ9Fy0iYU3y4IwmIq4DEd7brD8xJN1Ow6ZiztMsP4MMJ4YbBXQhvWRTEQe3uFQq3bFpaCjggIEMIICADAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAdBgNVHQ4EFgQUP6s6QV38d8MTWpqwejH7uB9a6I0wCwYDVR0PBAQDAgM4MDgGA1UdHwQxMC8wLaAroCmGJ2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY3JsL2NhMjFjcmwxLmNybDAbBgoqgRyG7zICAQEBBA0MC0pKMTIzNDU2NzgwMGAGCCsGAQUFBwEBBFQwUjAjBggrBgEFBQcwAYYXT0NTUDovL29jc3AuYmpjYS5vcmcuY24wKwYIKwYBBQUHMAKGH2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY2Fpc3N1ZXIwgYkGA1UdIASBgTB/MDAGA1UdIDApMCcGCCsGAQUFBwIBFhsgaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwSwYDVR0gMEQwQgYIKwYBBQUHAgEWNmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vc2l0ZXMvZGVmYXVsdC9maWxlcy9zbTItY3BzLnBkZjARBglghkgBhvhCAQEEBAMCAP8wGwYKKoEchu8yAgECAgQNDAtKSjEyMzQ1Njc4MDAfBgoqgRyG7zICAQEOBBEMDzEwMjAwMDAwMDAwMDQ2MTAbBgoqgRyG7zICAQEEBA0MC0pKMTIzNDU2NzgwMAoGCCqBHM9VAYN1A0gAMEUCIQCLFU58itifG/e0vop9gcusedEQHk2xAWk73z9KsKDr2wIgTbBbO51OBUvlml1ryKSDMqiizpIYXzEwDzVYNpGhlYMxggIpMIICJQIBATA/MDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnAgRUZaMeMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYBqME4qp9n1KWG4b8Tm30umsr6+QgSne2jvJ3HoW5AUApIgs0GeOjn4fDrdRMLbsC7ekAEKKKX75FqKGtZgym8kepxXYQuUTcQo5YjDc6WI6rASZbc2KUQYpLfH0cmbqk6vC2909jjRBa5LpLEJjs+gZg8in3W8ZHSCggsXo9SQ9KGCAUAwggE8BgkqhkiG9w0BCQYxggEtMIIBKQIBATBSMEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQQIKGhAAAAAAAAJV1DANBgkqgRzPVQGDEQIFAKBqMBkGCSqGSIb3DQEJAzEMBgoqgRzPVQYBBAIBMBwGCSqGSIb3DQEJBTEPFw0xNTA5MTUwMjU0MDRaMC8GCSqGSIb3DQEJBDEiBCAQcXbn+NNGPAST2jehB99BZ3BpI4uDrz0BT5HO0uMkBzANBgkqgRzPVQGCLQEFAARGMEQCIE7CCeUBGCRpHCcrqqOGmoxk5L3Q7RsYSkMOKsLJm9mMAiBTa4JFjNo9iVYPIrV6RUYydJ+Qd8bX7wrhV0CX5EXWdQ==";
		// Set on the class before getInstance, so the engine is obtained after its profile
		// location is fixed.
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		Base64Util si = new Base64Util();
		byte[] CERT = si.BJS_DecodeBase64(cre);
		byte[] SIGN = si.BJS_DecodeBase64(ori);
		FileUtil fu = new FileUtil();
		
		String ssl = "C:\\Users\\tester\\Desktop\\counterYbq";
		// Written before the verify call, so the decoded bytes are on disk even if verification
		// throws.
		fu.writeFile(SIGN, ssl);
		String retString = sed.verifyP7CounterSignYbq(CERT, SIGN);
        // The result is a string and is printed as-is; nothing here checks it for success.
        System.out.println("retString="+retString);
	}
	
	/**
	 * Round trip for counter-signing: the bytes read from disk are the data being counter-signed
	 * and retR is the engine's output. The same input plus retR are then fed back to verification.
	 */
	public void name() throws SVSConnectException,
			ApplicationNotFoundException, InitException,
			ParameterTooLongException, ParameterInvalidException,
			ParameterOutRangeException, UnsupportedEncodingException,
			CommonClientException {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		
		FileUtil fu = new FileUtil();
		byte[] race = fu.readFile("C:\\Users\\tester\\Desktop\\CERT.RSA");
		Base64Util se = new Base64Util();
		// The second argument is a JSON object with a single entry, whose key is an OID string and
		// whose value is Base64 text; it is passed through unchanged.
		byte[] retR = sed.generatP7CounterSignYbq(race, "{\"1.2.156.112562.7.2.1\":\"MGMTD2Fkc2Zhc2RmamtsMTEyNAwM6K+B5Lmm5Yqp5omLEwUxLjEuMQwI5YyX5LqsQ0EYDzIwMTUwOTE2MDgxNTQ5WhgPMjAxNTA5MTYwODE1NDlaGA8yMDE1MDkxNjA4MTU0OVo=\"}");
		String ssl = "C:\\Users\\tester\\Desktop\\counterYbq";
		// Saving comes before encoding and verification, so the generated blob stays on disk
		// whatever happens afterwards.
		fu.writeFile(retR, ssl);
		
		// Printed as Base64 text, the same encoding yadeVoid decodes from its embedded strings.
		String value = se.BJS_EncodeBase64(retR);
		System.out.println("value="+value);
		
		// Verification takes the original input first and the counter-signed output second; the
		// returned string is printed, not asserted.
		String retString = sed.verifyP7CounterSignYbq(race, retR);
        System.out.println("retString="+retString);
	}
	

}
