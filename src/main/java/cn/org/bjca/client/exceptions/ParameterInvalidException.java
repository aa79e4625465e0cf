/*
 * Passes an optional message straight to Exception and takes no cause.
 */
package cn.org.bjca.client.exceptions;

public class ParameterInvalidException extends Exception{
	public ParameterInvalidException(){}
	public ParameterInvalidException(String message){
		super(message);
	}
}
