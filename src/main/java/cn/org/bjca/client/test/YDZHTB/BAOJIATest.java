/*
 * Decrypts a P7 envelope read from a local file through a SecurityEngineDeal instance and prints
 * the plaintext. It then verifies a fixed detached P7 signature against the same raw file bytes
 * and prints the boolean result. The profile path is set before getInstance is called, so the
 * instance is created after that configuration is in place. Both the decryption and the
 * verification then go through that one instance.
 */
package cn.org.bjca.client.test.YDZHTB;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;

public class BAOJIATest {
	public static void main(String[] args) throws Exception {
		FileUtil util = new FileUtil();
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal instance = SecurityEngineDeal.getInstance("SVSDefault");
		
		
		// The file bytes are used twice: turned into a String for decryption, and passed unchanged
		// as the signed content for verification.
		byte[] f = util.readFile("E:\\项目\\2019项目\\移动招投标\\20190729报价解密\\密文.txt");
		
		// new String(f) uses the platform default charset, so the envelope text reaching
		// decodeP7Envelope depends on the file being readable in that charset.
		byte[] decrypt = instance.decodeP7Envelope("a11f82d478e046c7b6e8c8bbe2700a57",new String(f));
		
		System.out.println(new String(decrypt));
		
		// The signature arrives as Base64 text and is decoded by the same instance before the
		// call, so verification receives raw signature bytes alongside the raw file bytes.
		boolean sign = instance.verifyP7DetachedSignature(f,
				instance.base64Decode("MIIFwwYKKoEcz1UGAQQCAqCCBbMwggWvAgEBMQ8wDQYJKoEcz1UBgxECBQAwDAYKKoEcz1UGAQQCAaCCBMUwggTBMIIEZqADAgECAgoaEAAAAAAA98UkMAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xOTAzMjExNjAwMDBaFw0yMDAzMjIxNTU5NTlaMIHHMRMwEQYDVQQpDAo1NTg5NjE1NC04MTAwLgYDVQQDDCflm5vlt53moYbop4bnlYzmlofljJbkvKDmkq3mnInpmZDlhazlj7gxMDAuBgNVBAsMJ+Wbm+W3neahhuinhueVjOaWh+WMluS8oOaSreaciemZkOWFrOWPuDENMAsGA1UECgwEQkpDQTEwMC4GA1UECgwn5Zub5bed5qGG6KeG55WM5paH5YyW5Lyg5pKt5pyJ6ZmQ5YWs5Y+4MQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABCu61jWMYs/NvYGB+FSoWd/16vv35hjG8UurAEuFyxmAwXhCyEvTUjJPUV+IgyYt2p+TqxCAVB1biUMsHuxvR2qjggK6MIICtjAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAdBgNVHQ4EFgQUYItwSN8S6S/W9MLZT7fXsN9B1gcwCwYDVR0PBAQDAgbAMIGdBgNVHR8EgZUwgZIwYKBeoFykWjBYMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0ExEjAQBgNVBAMTCWNhMjFjcmw4MjAuoCygKoYoaHR0cDovL2NybC5iamNhLm9yZy5jbi9jcmwvY2EyMWNybDgyLmNybDAcBgoqgRyG7zICAQEBBA4MDEpKNTU4OTYxNTQtODBgBggrBgEFBQcBAQRUMFIwIwYIKwYBBQUHMAGGF09DU1A6Ly9vY3NwLmJqY2Eub3JnLmNuMCsGCCsGAQUFBzAChh9odHRwOi8vY3JsLmJqY2Eub3JnLmNuL2NhaXNzdWVyMEAGA1UdIAQ5MDcwNQYJKoEchu8yAgIBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMBEGCWCGSAGG+EIBAQQEAwIA/zAaBgoqgRyG7zICAQEIBAwMCjU1ODk2MTU0LTgwHAYKKoEchu8yAgECAgQODAxKSjU1ODk2MTU0LTgwHwYKKoEchu8yAgEBDgQRDA84MDYwMDAxMTgyNjY1OTgwHAYKKoEchu8yAgEBBAQODAxKSjU1ODk2MTU0LTgwJQYKKoEchu8yAgEBFwQXDBUxQDIxNTAwOUpKMDU1ODk2MTU0LTgwGAYIKoEc0BQEAQQEDAwKNTU4OTYxNTQtODAUBgoqgRyG7zICAQEeBAYMBDEwODMwIgYKKoEchu8yAgEBEQQUDBI5MTUxMDEwNzU1ODk2MTU0OEUwCgYIKoEcz1UBg3UDSQAwRgIhAP3L4uuUBJnr0JJqHmnNBk89Ot2YkZ2eT52IIqJJhWfkAiEA6fyIK1t4nB6utU4VXeAgiicU4ZxiUm1OlPb6QkTFMywxgcEwgb4CAQEwUjBEMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0ECChoQAAAAAAD3xSQwDQYJKoEcz1UBgxECBQAwDQYJKoEcz1UBgi0BBQAERzBFAiEAsldNTiNIEabf906bTx8r04/h52lhuny3n/v8UjB/x9UCIEmEBe8QUcR/sLyNA2SNoooUXe65RC40TsD6HYgVilB/"));
		System.out.println(sign);
	}

}
