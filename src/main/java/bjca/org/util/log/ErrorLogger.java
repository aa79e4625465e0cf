/*
 * The error log of LoggerUtil: a rolling file logger.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

public class ErrorLogger extends FileLogger {

	public ErrorLogger(LoggerRes res) throws LoggerException {
		super(res);
	}
}
