/*
 * Checked exception in the SOR package whose only state is its optional message.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_ParameterNotSupportException extends Exception {
	public SOR_ParameterNotSupportException(){}
	public SOR_ParameterNotSupportException(String message){
		super(message);
	}
}
