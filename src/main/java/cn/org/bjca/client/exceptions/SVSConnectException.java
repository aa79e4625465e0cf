/*
 * Has only message constructors, so getCause stays null unless initCause sets it.
 */
package cn.org.bjca.client.exceptions;

public class SVSConnectException extends Exception {
	public SVSConnectException(){}
	public SVSConnectException(String message){
		super(message);
	}
}
