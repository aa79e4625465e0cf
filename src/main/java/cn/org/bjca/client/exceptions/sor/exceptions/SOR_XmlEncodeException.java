/*
 * Carries an optional message and nothing else of its own.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_XmlEncodeException extends Exception {
	public SOR_XmlEncodeException(){}
	public SOR_XmlEncodeException(String message){
		super(message);
	}
}
