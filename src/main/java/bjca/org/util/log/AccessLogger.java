/*
 * The access log of LoggerUtil: a rolling file logger.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

public class AccessLogger extends FileLogger {

	public AccessLogger(LoggerRes res) throws LoggerException {
		super(res);
	}
}
