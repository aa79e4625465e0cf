/*
 * The debug log of LoggerUtil: a rolling file logger.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

public class DebugLogger extends FileLogger {

	public DebugLogger(LoggerRes res) throws LoggerException {
		super(res);
	}
}
