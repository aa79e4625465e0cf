/*
 * Its single argument, if any, becomes the text getMessage returns.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CertEncodeException extends Exception {
	public SOR_CertEncodeException(){}
	public SOR_CertEncodeException(String message){
		super(message);
	}
}
