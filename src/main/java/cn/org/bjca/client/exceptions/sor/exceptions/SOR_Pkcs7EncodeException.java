/*
 * Passes its optional message to Exception, and getCause stays null by default.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_Pkcs7EncodeException extends Exception {
	public SOR_Pkcs7EncodeException(){}
	public SOR_Pkcs7EncodeException(String message){
		super(message);
	}
}
