/*
 * Its default constructor leaves both message and cause null.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_WriteFileException extends Exception {
	public SOR_WriteFileException(){}
	public SOR_WriteFileException(String message){
		super(message);
	}
}
