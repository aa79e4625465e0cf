/*
 * Client exception that holds its own message, an integer error code, a detail text and an
 * optional cause kept in history. getMessage is overridden to return the stored message, and
 * toString joins the message with the cause's text, leaving out the code and detail.
 */
package cn.org.bjca.client.exceptions;

public class CommonClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is not passed to Exception, so getCause() returns null and printStackTrace does
	 * not show it; only toString includes it.
	 */
	protected Throwable history = null;
	private  int errCode ;
	private  String message ;
	private  String detailMsg ;

	public CommonClientException(int errCode, String message, String detailMsg) {
		this.errCode = errCode;
		this.message = message;
		this.detailMsg = detailMsg;
	}
	/**
	 * With this constructor errCode stays 0 and detailMsg stays null.
	 */
	public CommonClientException(String message) {
	
		this.message = message;
	}

	public CommonClientException(String message, Throwable history) {
		this.history = history;
		this.message = message;
	}

	/**
	 * Returns an empty string when both message and history are null.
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
	@Override
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public String getDetailMsg() {
		return detailMsg;
	}
	public void setDetailMsg(String detailMsg) {
		this.detailMsg = detailMsg;
	}
	
}
