/*
 * JUnit methods that each get a VSSecurityEngineDeal instance for the SVSDefault name, make one
 * KMS or SVS call on it, and print the result to standard output. Nothing is asserted, so outcomes
 * are read from console output and printed stack traces. The methods share no fields. Each one
 * goes through VS_getInstance, so that lookup must succeed before any operation runs. Binary
 * inputs are embedded as Base64 text and decoded with Base64Util before they are passed, and
 * binary results are re-encoded to Base64 for printing.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.vs.security.VSSecurityEngineDeal;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TestVS {

	@Test
	public void test() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException, SVSConnectException, UnsupportedEncodingException, SOR_CommonClientException {
		// Only gets the instance; the declared exceptions propagate, so JUnit reports a failed
		// lookup as a test failure instead of printing it.
		VSSecurityEngineDeal .VS_getInstance("SVSDefault");
	}

	@Test
	public void KMS_RegistDev() {
		try {
			// The lookup sits inside the try, so its SOR_ exceptions reach the catch blocks below
			// and are printed, and the test still passes.
			VSSecurityEngineDeal vsSecurityEngineDeal = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault");
			Base64Util base64Util = new Base64Util();
			// Bytes decoded from the embedded Base64 text and passed as the third argument of
			// KMS_RegistDev.
			byte[] devCert = base64Util
					.BJS_DecodeBase64("MIIDSTCCAuygAwIBAgISIQQoeR8B1Z5YeNk1CH8bJUU7MAwGCCqBHM9VAYN1BQAwQTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFDASBgNVBAMMC1NlY29uZENBU00yMB4XDTIwMDEyMDA4NDMyN1oXDTIxMDExOTA4NDMyN1owbTELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA0hJSzENMAsGA1UECwwEdGVzdDEdMBsGA1UEAwwUMzQwMjAwMDAwMDIwMDAwMDAwMDExEDAOBgNVBAcMB0JlaUppbmcxEDAOBgNVBAgMB0JlaUppbmcwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQZs7EYtBl9/bhuO9DkKDcms9Ovp9yHuUAlIxHMNp8/vtSGUkAncRq22ecV7UhwZv0J2sqfAO/GbN3eKM+U1O/4o4IBlDCCAZAwDgYDVR0PAQH/BAQDAgbAMAwGA1UdEwEB/wQCMAAwMwYIKwYBBQUHAQEEJzAlMCMGCCsGAQUFBzABhhdodHRwOi8vMTgwLjE2OC45Ny4yMDoyMDCBnQYDVR0fBIGVMIGSMEOgQaA/hj1odHRwOi8vMTkyLjE2OC4xMjYuMTkxOjgwNjAvY3JsL1NlY29uZENBU00yL1NlY29uZENBU00yXzAuY3JsMEugSaBHhkVodHRwOi8vMTkyLjE2OC4xMjYuMTkxOjgwNjAvY3JsL1NlY29uZENBU00yL2luYy9TZWNvbmRDQVNNMl9pbmNfMC5jcmwwHQYDVR0OBBYEFD0ShiFSB1m1m4irfya0CYbwEhe8MB8GA1UdIwQYMBaAFK31Yez2ix0UbvjJMc1XbW3p7pChMFsGA1UdIARUMFIwUAYKKoEchu8yBgQBATBCMEAGCCsGAQUFBwIBFjRodHRwOi8vMTkyLjE2OC4xMjYuMTkxOjgwNjAvY3BzL1NlY29uZENBU00yL2Nwcy5odG1sMAwGCCqBHM9VAYN1BQADSQAwRgIhAIK7dGHstmaGICgDvuVQfvOUQwfyo3RPTov/W/Z2rYwoAiEA81H+Akql9AJMxT/VTjtWQK+rzTVfGMUyIa8YuXWjgtU");
			byte[] signCert = base64Util
					.BJS_DecodeBase64("MIIEdDCCBBugAwIBAgIKLRAAAAAAAAVtfTAKBggqgRzPVQGDdTBEMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0EwHhcNMTYwMTEyMTYwMDAwWhcNMjIwMTEzMTU1OTU5WjB8MRIwEAYDVQQpDAkxMjM0NTY3ODExIjAgBgNVBAMMGURzdnPmlbDlrZfnrb7lkI3mtYvor5VzbTIxETAPBgNVBAsMCDFkc3Zzc20yMQ0wCwYDVQQKDARCSkNBMRMwEQYDVQQKDApkc3ZzdGVzdGVyMQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABOKwPDJgWmqSIwdoXVUKwNkVMtJyOUNitq9AFxzFZyqv7x+Iw1zcUWJq9WAGTaVooSgSGcudaqSpf1bcYuBGxlGjggK7MIICtzAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAdBgNVHQ4EFgQUUf6Xdl6N29PZSMIoBkddSDxVsH0wCwYDVR0PBAQDAgbAMIGbBgNVHR8EgZMwgZAwX6BdoFukWTBXMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0ExETAPBgNVBAMTCGNhMjFjcmwyMC2gK6AphidodHRwOi8vY3JsLmJqY2Eub3JnLmNuL2NybC9jYTIxY3JsMi5jcmwwGwYKKoEchu8yAgEBAQQNDAtKSjEyMzQ1Njc4MTBgBggrBgEFBQcBAQRUMFIwIwYIKwYBBQUHMAGGF09DU1A6Ly9vY3NwLmJqY2Eub3JnLmNuMCsGCCsGAQUFBzAChh9odHRwOi8vY3JsLmJqY2Eub3JnLmNuL2NhaXNzdWVyMGwGA1UdIARlMGMwMAYDVR0gMCkwJwYIKwYBBQUHAgEWGyBodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczAvBgNVHSAwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwEQYJYIZIAYb4QgEBBAQDAgD/MBkGCiqBHIbvMgIBAQgECwwJMTIzNDU2NzgxMBsGCiqBHIbvMgIBAgIEDQwLSkoxMjM0NTY3ODEwHwYKKoEchu8yAgEBDgQRDA85OTkwMDAxMDAxMTgwMTMwGwYKKoEchu8yAgEBBAQNDAtKSjEyMzQ1Njc4MTAlBgoqgRyG7zICAQEXBBcMFTEyQDIxNTAwOUpKMDEyMzQ1Njc4MTAXBggqgRzQFAQBBAQLDAkxMjM0NTY3ODEwFAYKKoEchu8yAgEBHgQGDAQxMDUwMAoGCCqBHM9VAYN1A0cAMEQCIDirDrNgmm94vQIGRynhX4Qr27Ok6/z8uDb/Bu6x4+G2AiArrk9MUv0TUdARUPZsQyZRRJEkDBrDzpICtCIEszoFJQ==");
			// The first argument is the platform-default bytes of the string "11111111", the same
			// first argument nearly every call here uses. The result is a Boolean wrapper, so the
			// printout can read true, false or null.
			Boolean regist = vsSecurityEngineDeal.KMS_RegistDev("11111111".getBytes(), "1234567891", devCert, null);//null还是signCert
			System.out.println(regist);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void KMS_GenVKEK() {
		try {
			Base64Util base64Util = new Base64Util();
			// Lookup and call are chained in one expression; the returned array is printed both by
			// length and as Base64.
			byte[] sonVKEK = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault")
					.KMS_GenVKEK("11111111".getBytes(), "34020000001320000001", "2020-03-10T05:33:34");
			System.out.println(sonVKEK.length);
			System.out.println(base64Util.BJS_EncodeBase64(sonVKEK));
			// The same bytes then go to a separate SecurityEngineDeal instance with the same
			// SVSDefault name, and its priKeyDecrypt output is printed as Base64, so this test
			// runs the two engines in sequence on one value.
			SecurityEngineDeal securityEngineDeal = SecurityEngineDeal.getInstance("SVSDefault");
			System.out.println(securityEngineDeal.base64Encode(securityEngineDeal.priKeyDecrypt(sonVKEK)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Test
	public void KMS_QueryVKEK() {
		try {
			Base64Util base64Util = new Base64Util();
			// The third argument keeps literal double quotes around its timestamp text, while the
			// matching argument in KMS_GenVKEK has none.
			byte[] vkek = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault")
					.KMS_QueryVKEK("11111111".getBytes(), "34020000001320000001", "\"2020-03-10T05:33:34\"", "34020000002000000001");
			System.out.println(vkek.length);
			System.out.println(base64Util.BJS_EncodeBase64(vkek));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void KMS_QueryVKEKList() {
		try {
			VSSecurityEngineDeal vsSecurityEngineDeal = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault");
			// Calendar.getInstance holds the current moment in the default time zone; the two
			// dates below come from it.
			Calendar instance = Calendar.getInstance();
			Date editTimeE = instance.getTime();
			// Moving the calendar back ten days after editTimeE is captured makes editTimeS ten
			// days earlier. For example, a run on day-of-year 50 queries from day 40 to day 50,
			// and add rolls the year back when the shift crosses January.
			instance.add(Calendar.DAY_OF_YEAR, -10);
			Date editTimeS = instance.getTime();

			// The dates are passed start first, then end, and the result comes back as a String
			// that is printed unchanged.
			String vkekList = vsSecurityEngineDeal.KMS_QueryVKEKList("11111111".getBytes(),
					"333211551112231", editTimeS, editTimeE,
					"1234567"//bjcaid
			);
			System.out.println(vkekList);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void KMS_SetVEMK() {
		try {
			VSSecurityEngineDeal vsSecurityEngineDeal = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault");
			Base64Util base64Util = new Base64Util();
			// The key material is decoded from Base64 to raw bytes before the call, and the
			// primitive boolean result is printed.
			boolean b = vsSecurityEngineDeal.KMS_SetVEMK("11111111".getBytes(), base64Util.BJS_DecodeBase64("MHcCIAfQAk1L6xchvbRclQjK4lF1+Z8DdfAFGsdC4r2uEj9pAh9WiR7F5cB7bvaC9SDS6qqOfBB2woDsQT8dgg3tYEwKBCDCqiuCTWpKvD4qvThwYbpI/CLxekSSr5Auu+IEH8717gQQHadeY48dhbLkoA3niGRcXw=="/*常量已经转base64,16进制*/));
			System.out.println(b);
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is a subclass of IOException, so its catch must come
			// before the IOException one; with the order reversed the code does not compile.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void KMS_GenSonKey() {
		try {
			VSSecurityEngineDeal vsSecurityEngineDeal = VSSecurityEngineDeal.VS_getInstance("SVSDefault");
			// The third argument is a plain string passed unchanged. The byte result is printed as
			// Base64, and any failure, including a runtime one, is caught by the Exception handler
			// below.
			byte[] sonVKEK = vsSecurityEngineDeal.KMS_GenSonKey("11111111".getBytes(), "1234567891", "bjca2020");
			Base64Util base64Util = new Base64Util();
			System.out.println(base64Util.BJS_EncodeBase64(sonVKEK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Test
	public void SVS_HASHDATA(){
		Base64Util base64Util = new Base64Util();
		try {
			// SVS_HASHDATA takes the shared first argument, an application name, a decoded Base64
			// blob and a message string, and it returns a String that is printed.
			String hashdata = VSSecurityEngineDeal.VS_getInstance("SVSDefault")
					.SVS_HASHDATA(
							"11111111".getBytes(),
							"SVSDefault",
							base64Util.BJS_DecodeBase64("MHkCIQCcvsEKGOyRO9P+FhFdO4VAU9H01EpfyfzG8hJxBC/UPAIgOSYWTbl3K0SPE7QXJMyPSNTj+R7K+q0KeG7Y0USWi5oEICfmlzSzcKdzcUsUebIxch6vmlMSdqjNJWjCJh+NYaAGBBAi0lOPjmi1QOK4lu6CqEYJ"),
							"MESSAGE<sip:34020000001320000001@3402000000>;tag=428514017<sip:34020000002000000001@3402000000>1056265432020-03-10T13:33:39.000#!VKEKVKEKVKEK!#<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<Notify>\n<CmdType>Keepalive</CmdType>\n<SN>18</SN>\n<DeviceID>34020000001320000001</DeviceID>\n<Status>OK</Status>\n<Info>\n</Info>\n</Notify>\n");
			System.out.println(hashdata);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void SVS_TransEncryptVKEK(){
		Base64Util base64Util = new Base64Util();
		try {
			// The integer 1 is passed as a mode value whose meaning is defined inside
			// SVS_TransEncryptVKEK. The two byte arguments after it are decoded from embedded
			// Base64 text just before the call.
			String s = VSSecurityEngineDeal.VS_getInstance("SVSDefault")
					.SVS_TransEncryptVKEK(
							"11111111".getBytes(),
							"SVSDefault",
							1,
							base64Util.BJS_DecodeBase64("MHkCIQD5l3BRg/tmBk7MXEOQRXg49b1zUz86Ld0GkV4EGTzi1wIgeiweHZAWii7F3iw/h+QCewXlQ9WFqNagwvR/2FzdhVYEIIlo686Bd4GyHRld9kkXyhO7T41qg4uimoVCOR3TI66ZBBBbC/K3QQefrOiKGqmYh592"),
							base64Util.BJS_DecodeBase64("MIIEdDCCBBugAwIBAgIKLRAAAAAAAAVtfTAKBggqgRzPVQGDdTBEMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0EwHhcNMTYwMTEyMTYwMDAwWhcNMjIwMTEzMTU1OTU5WjB8MRIwEAYDVQQpDAkxMjM0NTY3ODExIjAgBgNVBAMMGURzdnPmlbDlrZfnrb7lkI3mtYvor5VzbTIxETAPBgNVBAsMCDFkc3Zzc20yMQ0wCwYDVQQKDARCSkNBMRMwEQYDVQQKDApkc3ZzdGVzdGVyMQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABOKwPDJgWmqSIwdoXVUKwNkVMtJyOUNitq9AFxzFZyqv7x+Iw1zcUWJq9WAGTaVooSgSGcudaqSpf1bcYuBGxlGjggK7MIICtzAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAdBgNVHQ4EFgQUUf6Xdl6N29PZSMIoBkddSDxVsH0wCwYDVR0PBAQDAgbAMIGbBgNVHR8EgZMwgZAwX6BdoFukWTBXMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0ExETAPBgNVBAMTCGNhMjFjcmwyMC2gK6AphidodHRwOi8vY3JsLmJqY2Eub3JnLmNuL2NybC9jYTIxY3JsMi5jcmwwGwYKKoEchu8yAgEBAQQNDAtKSjEyMzQ1Njc4MTBgBggrBgEFBQcBAQRUMFIwIwYIKwYBBQUHMAGGF09DU1A6Ly9vY3NwLmJqY2Eub3JnLmNuMCsGCCsGAQUFBzAChh9odHRwOi8vY3JsLmJqY2Eub3JnLmNuL2NhaXNzdWVyMGwGA1UdIARlMGMwMAYDVR0gMCkwJwYIKwYBBQUHAgEWGyBodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczAvBgNVHSAwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwEQYJYIZIAYb4QgEBBAQDAgD/MBkGCiqBHIbvMgIBAQgECwwJMTIzNDU2NzgxMBsGCiqBHIbvMgIBAgIEDQwLSkoxMjM0NTY3ODEwHwYKKoEchu8yAgEBDgQRDA85OTkwMDAxMDAxMTgwMTMwGwYKKoEchu8yAgEBBAQNDAtKSjEyMzQ1Njc4MTAlBgoqgRyG7zICAQEXBBcMFTEyQDIxNTAwOUpKMDEyMzQ1Njc4MTAXBggqgRzQFAQBBAQLDAkxMjM0NTY3ODEwFAYKKoEchu8yAgEBHgQGDAQxMDUwMAoGCCqBHM9VAYN1A0cAMEQCIDirDrNgmm94vQIGRynhX4Qr27Ok6/z8uDb/Bu6x4+G2AiArrk9MUv0TUdARUPZsQyZRRJEkDBrDzpICtCIEszoFJQ")
					);
			System.out.println(s);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		}
	}



	@Test
	public void KMS_OpenDevice() {
		try {
			VSSecurityEngineDeal vsSecurityEngineDeal = VSSecurityEngineDeal
					.VS_getInstance("SVSDefault");
			Base64Util base64Util = new Base64Util();
			// KMS_OpenDevice takes no arguments and returns bytes that are printed as Base64. Its
			// exceptions include SVSConnectException and CommonClientException as well as the SOR_
			// family, so this test catches both kinds.
			byte[] vkek = vsSecurityEngineDeal.KMS_OpenDevice();
			System.out.println(base64Util.BJS_EncodeBase64(vkek));
		} catch (SVSConnectException e) {
			e.printStackTrace();
		} catch (CommonClientException e) {
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SOR_ exceptions are declared on the method rather than caught, so a failing
	 * VS_getInstance fails the test. Only the parameter and common client exceptions from the
	 * query are caught and printed.
	 */
	@Test
	public void test1() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException, SVSConnectException, UnsupportedEncodingException, SOR_CommonClientException {
		try {
			// The query is JSON built by concatenation: page 1 with 10 rows, sorted by devId
			// ascending, filtered to devId gte "3", and returning seven named columns, sent under
			// the kmsDeviceInfo name.
			String s = VSSecurityEngineDeal.VS_getInstance("SVSDefault").KMS_CommonBdbQuery("kmsDeviceInfo",
					"{\n" +
							"    \"page\": 1,\n" +
							"    \"count\": 10,\n" +
							"    \"sorts\": {\n" +
							"        \"name\": \"devId\",\n" +
							"        \"value\": \"asc\"\n" +
							"    },\n" +
							"    \"wheres\": [\n" +
							"        {\n" +
							"            \"name\": \"devId\",\n" +
							"            \"operatorType\": \"gte\",\n" +
							"            \"value\": \"3\"\n" +
							"        }\n" +
							"    ],\n" +
							"    \"resultColumns\": [\n" +
							"        \"name\",\n" +
							"        \"companyName\",\n" +
							"        \"dept\",\n" +
							"        \"email\",\n" +
							"        \"date\",\n" +
							"        \"oid\",\n" +
							"        \"type\"\n" +
							"    ]\n" +
							"}"
			);
			System.out.println(s);
		} catch (ParameterTooLongException e) {
			e.printStackTrace();
		} catch (ParameterOutRangeException e) {
			e.printStackTrace();
		} catch (CommonClientException e) {
			e.printStackTrace();
		}
	}


	@Test
	public void test2() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException, SVSConnectException, UnsupportedEncodingException, SOR_CommonClientException {
		try {
			// Passes kmsDeviceInfo and a fixed key string to KMS_CommonBdbDeleteByKey and prints
			// the Boolean it returns.
			Boolean s = VSSecurityEngineDeal.VS_getInstance("SVSDefault").KMS_CommonBdbDeleteByKey("kmsDeviceInfo", "c23es131223dd4213423233432423412");
			System.out.println(s);
		} catch (ParameterTooLongException e) {
			e.printStackTrace();
		} catch (ParameterOutRangeException e) {
			e.printStackTrace();
		} catch (CommonClientException e) {
			e.printStackTrace();
		}
	}


	@Test
	public void test3() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException, SVSConnectException, UnsupportedEncodingException, SOR_CommonClientException {
		try {
			// Makes the same call with the same key as test2; JUnit does not promise an order
			// between the two, so either may run first.
			Boolean s = VSSecurityEngineDeal.VS_getInstance("SVSDefault").KMS_CommonBdbDeleteByKey("kmsDeviceInfo", "c23es131223dd4213423233432423412");
			System.out.println(s);
		} catch (ParameterTooLongException e) {
			e.printStackTrace();
		} catch (ParameterOutRangeException e) {
			e.printStackTrace();
		} catch (CommonClientException e) {
			e.printStackTrace();
		}
	}
}
