/*
 * Holds an optional message and adds no fields of its own.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_MessageEncodeException extends Exception {
	public SOR_MessageEncodeException(){}
	public SOR_MessageEncodeException(String message){
		super(message);
	}
}
