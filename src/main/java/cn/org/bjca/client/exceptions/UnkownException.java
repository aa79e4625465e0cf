/*
 * Offers a no-argument form and a message form, and nothing more.
 */
package cn.org.bjca.client.exceptions;

public class UnkownException extends Exception {
	public UnkownException(){};
	public UnkownException(String message){
		super(message);
	}
}
