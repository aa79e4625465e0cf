/*
 * Standalone program that reads the engine's server certificate and prints it, then prints one
 * field from getCertInfo. It then decodes a fixed Base64 enveloped message and prints the
 * recovered bytes.
 */
package test;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.Arrays;

public class TestSymmFile {


	public static void main(String[] args) throws Exception {
		System.out.println(System.currentTimeMillis());
		// The profile path must be set before getInstance, the same order TestSG uses.
		SecurityEngineDeal.setProfilePath("C:/BJCAROOT");

		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");

		String endata = sed.getServerCertificate();

		System.out.println(endata);


		String cert_info = sed.getCertInfo(endata, 2);
		System.out.println(cert_info);

		// Opening this envelope depends on the SM2 instance holding the key that the message was
		// enveloped for.
		byte[] result = sed.decodeEnvelopedData(sed.base64Decode("MIIBVAYKKoEcz1UGAQQCA6CCAUQwggFAAgEAMYHsMIHpAgEAMFIwRDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBAgoaEAAAAAAAkvfVMBMGByqGSM49AgEGCCqBHM9VAYItBHsweQIhAMHjRVmYKAnQ4Mmj8T5nu1Yu7RLcxM/Cc5f4TFIquHBPAiAXXAKMGdFLddKJz3uEYExn6qH1UZXBPnfxETMGnJciigQgxw5vOO8SKKzsKDhz9+zFPUSlIrStqkOknT5pcI3+kOYEEP6NAwsi1VUEO0obteagawYwTAYKKoEcz1UGAQQCATAcBggqgRzPVQFoAgQQ1+/DrtjMHPULTsXqovKpF4AgjqnQlX5nwNWtWCQFUkiNsjt6QCt57kDG5cdgyL+RTWQ="));


		System.out.println(Arrays.toString(result));


	}
}
