/*
 * Records an optional message and leaves its cause unset.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CertRevokedException extends Exception {
	public SOR_CertRevokedException(){}
	public SOR_CertRevokedException(String message){
		super(message);
	}
}
