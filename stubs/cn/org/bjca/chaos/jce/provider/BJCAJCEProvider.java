/*
 * Stand-in for the maker's JCE provider "BJCAJCE" (cn.org.bjca.chaos), which is not served: a
 * provider of that name whose EC key pair generator and SM3WithSM2 signature are BouncyCastle's.
 */
package cn.org.bjca.chaos.jce.provider;

import java.security.Provider;

public class BJCAJCEProvider extends Provider {

	public BJCAJCEProvider() {
		super("BJCAJCE", "1.0", "SM2 key pairs and SM3WithSM2 signatures through BouncyCastle");
		put("KeyPairGenerator.EC", "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyPairGeneratorSpi$EC");
		put("Signature.SM3WithSM2", "org.bouncycastle.jcajce.provider.asymmetric.ec.GMSignatureSpi$sm3WithSM2");
	}
}
