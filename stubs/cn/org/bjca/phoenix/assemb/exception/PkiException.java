/*
 * Stand-in for the maker's PKI exception (cn.org.bjca.phoenix).
 */
package cn.org.bjca.phoenix.assemb.exception;

public class PkiException extends Exception {

	public PkiException(String message) {
		super(message);
	}
}
