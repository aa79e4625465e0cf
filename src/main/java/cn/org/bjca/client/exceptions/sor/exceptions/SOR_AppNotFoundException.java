/*
 * Checked exception in the SOR package holding an optional message and no cause.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_AppNotFoundException extends Exception{
	public SOR_AppNotFoundException(){}
	public SOR_AppNotFoundException(String message){
		super(message);
	}
}
