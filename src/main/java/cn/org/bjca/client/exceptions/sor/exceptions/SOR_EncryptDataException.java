/*
 * Carries only an optional message, which it hands to its superclass.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_EncryptDataException extends Exception {
	public SOR_EncryptDataException(){}
	public SOR_EncryptDataException(String message){
		super(message);
	}
}
