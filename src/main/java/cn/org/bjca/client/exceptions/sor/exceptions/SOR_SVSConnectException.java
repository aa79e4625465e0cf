/*
 * Checked exception for the SOR layer that holds only an optional message text.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_SVSConnectException extends Exception {
	public SOR_SVSConnectException(){}
	public SOR_SVSConnectException(String message){
		super(message);
	}
}
