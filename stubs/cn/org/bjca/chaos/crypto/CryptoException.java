/*
 * Stand-in for the maker's crypto exception (cn.org.bjca.chaos).
 */
package cn.org.bjca.chaos.crypto;

public class CryptoException extends Exception {

	public CryptoException(String message) {
		super(message);
	}
}
