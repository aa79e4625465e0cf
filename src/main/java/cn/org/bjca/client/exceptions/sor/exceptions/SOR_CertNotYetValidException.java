/*
 * Has the same two constructors as its SOR siblings; the message is optional.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CertNotYetValidException extends Exception {
	public SOR_CertNotYetValidException(){}
	public SOR_CertNotYetValidException(String message){
		super(message);
	}
}
