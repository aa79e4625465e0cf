/*
 * Checked exception whose no-argument form leaves getMessage returning null.
 */
package cn.org.bjca.client.exceptions;

public class InitException extends Exception{
	public InitException(){}
	public InitException(String message){
		super(message);
	}
}
