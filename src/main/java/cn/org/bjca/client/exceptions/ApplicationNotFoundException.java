/*
 * Checked exception holding only an optional message; there is no cause constructor.
 */
package cn.org.bjca.client.exceptions;

public class ApplicationNotFoundException extends Exception{
	public ApplicationNotFoundException(){}
	public ApplicationNotFoundException(String message){
		super(message);
	}
}
