/*
 * Has the same message-and-history shape as the client-level exception but no error code or
 * detail. Neither constructor calls super with the message, and getMessage is not overridden, so
 * the text is exposed only through toString.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_CommonClientException extends Exception {

	private static final long serialVersionUID = 1L;

	protected Throwable history = null;
	private  String message ;

	public SOR_CommonClientException(String message) {
	
		this.message = message;
	}

	public SOR_CommonClientException(String message, Throwable history) {
		this.history = history;
		this.message = message;
	}

	/**
	 * Yields an empty string when both message and history are null.
	 */
	public String toString() {
		StringBuffer erroInfo = new StringBuffer();
		if (this.message != null
			) {
			erroInfo.append(" Error Message：" + this.message);

		}
		if (this.history != null
			) {
			erroInfo.append("\r\n Error StackTrace:\n");

			erroInfo.append(this.history.toString());
		}
		return erroInfo.toString();
	}

}
