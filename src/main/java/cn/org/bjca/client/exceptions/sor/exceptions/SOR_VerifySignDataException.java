/*
 * Adds no state beyond the optional message that Exception stores.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_VerifySignDataException extends Exception{
	public SOR_VerifySignDataException(){}
	public SOR_VerifySignDataException(String message){
		super(message);
	}
}
