/*
 * Checked exception with a default form and a message form, and no cause.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_InitException extends Exception {
	public SOR_InitException(){}
	public SOR_InitException(String message){
		super(message);
	}
}
