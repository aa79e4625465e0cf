/*
 * Checked exception, so any method that throws it must declare it.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CertHasExpiredException extends Exception{
	public SOR_CertHasExpiredException(){}
	public SOR_CertHasExpiredException(String message){
		super(message);
	}
}
