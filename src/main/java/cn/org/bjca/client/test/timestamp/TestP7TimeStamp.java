/*
 * Adds a timestamp to an existing signature and prints the result. The engine is configured from a
 * profile directory, and a value is extracted from a Base64 signature. A timestamp request is
 * built over that value and answered by the timestamp service. The signature bytes and the
 * response are then combined into a new detached structure. Each step consumes the previous step's
 * output, so the order cannot change.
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

import java.io.UnsupportedEncodingException;

public class TestP7TimeStamp {

	public static void main(String[] args)
			throws SVSConnectException, ApplicationNotFoundException, InitException, UnsupportedEncodingException,
			ParameterTooLongException, CommonClientException, ParameterInvalidException, ParameterOutRangeException {
		try {
			// The profile path is set once, before any engine instance is requested.
			SecurityEngineDeal.setProfilePath("C:/BJCAROOT");
			// The engine is looked up by the application name "TSSDefault"; a name that cannot be
			// resolved surfaces as the ApplicationNotFoundException caught below.
			SecurityEngineDeal _SecurityEngineDeal = SecurityEngineDeal.getInstance("TSSDefault");
			// The Base64 signature is used twice: once as the source for the extracted value and
			// once, decoded, as the signature that is rebuilt with the timestamp.
			String mac = "MIIFvgYKKoEcz1UGAQQCAqCCBa4wggWqAgEBMQ8wDQYJKoEcz1UBgxECBQAwDAYKKoEcz1UGAQQCAaCCBFMwggRPMIID9aADAgECAgoaEAAAAAAABnu6MAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xNDAxMDgxNjAwMDBaFw0xOTAxMDkxNTU5NTlaMIGAMRMwEQYDVQQpDAowMTE1MTI4Mi05MTMwMQYDVQQDDCrlhoXokpnlj6Toh6rmsrvljLrljavnlJ/ljoXokpnkuK3ljLvpobnnm64xCzAJBgNVBAsMAiIiMQ0wCwYDVQQKDARCSkNBMQswCQYDVQQKDAIiIjELMAkGA1UEBgwCQ04wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATGbTbxKYm+08y/huCs8gT58lVOX65nUhU3RkeYL+rAv9HH0VL8eM0XFQwW1GW4PhTQlwfrSkUjOdy0ouUqThn+o4ICkDCCAowwHwYDVR0jBBgwFoAUH+bP1I/FIiqXSimKFecWyZI0xLYwHQYDVR0OBBYEFLXgqk5iNonBgya7JGwfTnhYBnihMAsGA1UdDwQEAwIGwDCBmwYDVR0fBIGTMIGQMF+gXaBbpFkwVzELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMREwDwYDVQQDEwhjYTIxY3JsMjAtoCugKYYnaHR0cDovL2NybC5iamNhLm9yZy5jbi9jcmwvY2EyMWNybDIuY3JsMBwGCiqBHIbvMgIBAQEEDgwMSkowMTE1MTI4Mi05MGAGCCsGAQUFBwEBBFQwUjAjBggrBgEFBQcwAYYXT0NTUDovL29jc3AuYmpjYS5vcmcuY24wKwYIKwYBBQUHMAKGH2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY2Fpc3N1ZXIwbAYDVR0gBGUwYzAwBgNVHSAwKTAnBggrBgEFBQcCARYbIGh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMC8GA1UdIDAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczARBglghkgBhvhCAQEEBAMCAP8wGgYKKoEchu8yAgEBCAQMDAowMTE1MTI4Mi05MBwGCiqBHIbvMgIBAgIEDgwMSkowMTE1MTI4Mi05MB8GCiqBHIbvMgIBAQ4EEQwPODA2MDAwMTAwNDUxODAyMBwGCiqBHIbvMgIBAQQEDgwMSkowMTE1MTI4Mi05MCUGCiqBHIbvMgIBARcEFwwVMkAyMTUwMDlKSjAwMTE1MTI4Mi05MAoGCCqBHM9VAYN1A0gAMEUCIAvBbiVO8Kcufqscu/aoAwfpt1biZM35cd85IUm2dXHJAiEA6vmIjOPAkka+eKH1RXf7VXaxY4/oPyC6irvzbXfhPGgxggEtMIIBKQIBATBSMEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQQIKGhAAAAAAAAZ7ujANBgkqgRzPVQGDEQIFAKBpMBgGCSqGSIb3DQEJAzELBgkqhkiG9w0BBwEwHAYJKoZIhvcNAQkFMQ8XDTE0MDcyMjA5NDAxMVowLwYJKoZIhvcNAQkEMSIEIGbH8PRi7u3Z0fLUa9wQ5OJBZ8SHXPL3oil9oCuPS6jgMA0GCSqBHM9VAYItAQUABEcwRQIgepaSTVzpUSpPKLfXfufbg+jQHm1fDTP2L4D4huo2/ysCIQC+2w+Sv5GSYBSv5y2zYGVjlSQ4nx/M1XA0fngdkdKmJg==";
			// Selector 3 chooses what getP7SignatureInfo returns; the result is Base64 text, since
			// the next line decodes it.
			String macp7 = _SecurityEngineDeal.getP7SignatureInfo(mac, 3);
			byte[] p7 = _SecurityEngineDeal.base64Decode(macp7);
			// The request covers only the decoded extracted bytes, not the whole signature, and
			// the true flag is passed through unchanged.
			String tsrequest = _SecurityEngineDeal.createTSRequest(p7, true);
			// The request goes to the service and comes back as a Base64 response string, which is
			// decoded below.
			String tsrequest2 = _SecurityEngineDeal.createTS(tsrequest);
			byte[] data = _SecurityEngineDeal.base64Decode(mac);
			byte[] data2 = _SecurityEngineDeal.base64Decode(tsrequest2);
			// Both inputs are raw bytes decoded from Base64: the full signature and the timestamp
			// response; the combined detached structure comes back as bytes and is Base64-encoded
			// again for printing.
			byte[] newp7 = _SecurityEngineDeal.generateP7DetachedByP7AndTimeStampedData(data, data2);
			String newp7base = _SecurityEngineDeal.base64Encode(newp7);
			System.out.println(newp7base);

		}catch (SVSConnectException e) {
			e.printStackTrace();
		}catch (ApplicationNotFoundException e) {
			e.printStackTrace();
		}catch (ParameterTooLongException e) {
			e.printStackTrace();
		}catch (InitException e) {
			e.printStackTrace();
		}

	}

}
