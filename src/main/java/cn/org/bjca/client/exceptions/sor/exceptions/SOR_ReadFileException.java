/*
 * A message, if supplied, comes back unchanged from getMessage.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_ReadFileException extends Exception {
	public SOR_ReadFileException(){}
	public SOR_ReadFileException(String message){
		super(message);
	}
}
