/*
 * Checked exception for logging failures, built empty, from message text, or from another
 * throwable whose message alone is copied.
 */
package bjca.org.util.exceptions;

@SuppressWarnings("serial")
public class LoggerException extends Exception {
	/**
	 * Constructs a LoggerException without enclosed exception and without detail message.
	 */
	public LoggerException() {
		super();
	}

	/**
	 * Constructs a LoggerException with given message text.
	 *
	 * @param messageText   The message text to be passed to Exception base class.
	 */
	public LoggerException(String messageText) {
		super(messageText);
	}
	
	/**
	 * Constructs a LoggerException carrying the message of the given exception.
	 *
	 * @param e		The exception whose message is used.
	 */
	public LoggerException(Throwable e) {
		// Only the message is kept, so e is not attached as the cause, and a null e throws
		// NullPointerException.
		super(e.getMessage());
	}

	public static void main(String[] args) {
	}
}
