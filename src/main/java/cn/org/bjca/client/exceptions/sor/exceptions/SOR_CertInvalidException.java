/*
 * Stores an optional message through Exception's constructor, without a cause.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CertInvalidException extends Exception{
	public SOR_CertInvalidException(){}
	public SOR_CertInvalidException(String message){
		super(message);
	}
}
