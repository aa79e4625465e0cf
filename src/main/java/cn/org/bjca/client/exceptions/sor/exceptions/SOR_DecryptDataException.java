/*
 * Checked exception whose no-argument constructor yields a null message.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_DecryptDataException extends Exception {
	public SOR_DecryptDataException(){}
	public SOR_DecryptDataException(String message){
		super(message);
	}
}
