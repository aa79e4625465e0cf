/*
 * Accepts an optional message and, through its third constructor, an underlying cause as well.
 */
package cn.org.bjca.client.exceptions;

public class ConnectException extends Exception{
	public ConnectException(){}
	public ConnectException(String message){
		super(message);
	}
    public ConnectException(String message,Throwable cause){
		super(message,cause);
	}
}
