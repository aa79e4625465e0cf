/*
 * Runs one JUnit test that decrypts a fixed Base64 literal through the inherited sed engine under
 * the name "SVSDefault" and prints the plaintext. Both checked exceptions are caught and printed,
 * so only an unchecked exception can fail the test.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_DecryptData extends BaseTest{

	@Test
	public void test1(){
		try {
			// Both arguments are literals, so trying another key name or input only means editing
			// this call.
			String result = sed.SOF_decryptData("SVSDefault", "MIIBoQYJKoZIhvcNAQcDoIIBkjCCAY4CAQAxgfowgfcCAQAwYDBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMQIKLDAAAAAAAABxCzANBgkqhkiG9w0BAQEFAASBgIpWApZsl1wXlisgGrosiG6azC6q3SW9dQDP+tGNC8geNc5EgXVs+VlQoUGM+zoXf9jhv0VqCtzBnVR5BZFtjfZ0Xfy5RzziCMUBKci6ISB2e3hMLSzD9IBfZPZ8AEWKtHBNQWG+QjpSvrujj1TVAik1a5nMix2PyCw/PXEd152ZMIGLBgkqhkiG9w0BBwEwFAYIKoZIhvcNAwcECE10E8CZhV+DgGiC08RLn43WLTEULx0TaihTJ4y48XnF28nyfU99srTwB8CgEaN/2kAg1AAmnzhtrgt5zplZ8hsaOpUZ+rEWrflYmZZnhACSm7iIjOTMLDvQf3Nl1WKCa965k+2W177Oj+0oTgohx6K6DA==");
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
