/*
 * Checked exception carrying just an optional message, stored in Exception's own field.
 */
package cn.org.bjca.client.exceptions;

public class ParameterOutRangeException extends Exception {
	public ParameterOutRangeException(){};
	public ParameterOutRangeException(String message){
		super(message);
	}
}
