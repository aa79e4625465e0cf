/*
 * Stand-in for the maker's key holder (cn.org.bjca.phoenix): a key type name ("SM2_Public") and
 * the key bytes (for an SM2 public key, the uncompressed point 04||x||y).
 */
package cn.org.bjca.phoenix.assemb.param;

public class BjcaKey {

	private final String type;

	private final byte[] key;

	public BjcaKey(String type, byte[] key) {
		this.type = type;
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public byte[] getKey() {
		return key;
	}
}
