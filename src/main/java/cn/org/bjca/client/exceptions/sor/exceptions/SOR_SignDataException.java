/*
 * Has two constructors, and the message argument is optional.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_SignDataException extends Exception{
	public SOR_SignDataException(){}
	public SOR_SignDataException(String message){
		super(message);
	}
}
