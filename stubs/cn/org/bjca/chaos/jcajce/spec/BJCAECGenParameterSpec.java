/*
 * Stand-in for the maker's EC key generation spec (cn.org.bjca.chaos): a named-curve spec that
 * also carries the key usage the caller gives.
 */
package cn.org.bjca.chaos.jcajce.spec;

import java.security.spec.ECGenParameterSpec;

public class BJCAECGenParameterSpec extends ECGenParameterSpec {

	private final int keyUsage;

	public BJCAECGenParameterSpec(int keyUsage, String curveName) {
		super(curveName);
		this.keyUsage = keyUsage;
	}

	public int getKeyUsage() {
		return keyUsage;
	}
}
