/*
 * When a message is given, Exception itself stores it; nothing else is added.
 */
package cn.org.bjca.client.exceptions;

public class ParameterTooLongException extends Exception {
	public ParameterTooLongException(){};
	public ParameterTooLongException(String message){
		super(message);
	}
}
