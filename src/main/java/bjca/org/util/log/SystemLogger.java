/*
 * The system log of LoggerUtil: a rolling file logger.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

public class SystemLogger extends FileLogger {

	public SystemLogger(LoggerRes res) throws LoggerException {
		super(res);
	}
}
