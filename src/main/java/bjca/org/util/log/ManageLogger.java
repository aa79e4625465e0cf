/*
 * The manage log of LoggerUtil: a rolling file logger.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

public class ManageLogger extends FileLogger {

	public ManageLogger(LoggerRes res) throws LoggerException {
		super(res);
	}
}
