/*
 * The syslog log of LoggerUtil: a rolling file logger that also sends each line, at or above the
 * remote threshold, to the syslog daemon at the remote IP with the given facility.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

public class SyslogLogger extends FileLogger {

	public SyslogLogger(LoggerRes res) throws LoggerException {
		super(res);
		SyslogAppender syslog = new SyslogAppender(new PatternLayout(res.getConversionPattern()),
				res.getRemoteLoggerIP(), res.getRemoteLoggerFacility());
		if (res.getRemoteThreshold() != null) {
			syslog.setThreshold(res.getRemoteThreshold());
		}
		logger.addAppender(syslog);
	}
}
