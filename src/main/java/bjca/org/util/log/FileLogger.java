/*
 * Common base of the file loggers: a log4j logger of the given name, not passing its events on to
 * the root logger, writing through a size-limited rolling file with the pattern layout and header
 * of the LoggerRes.
 */
package bjca.org.util.log;

import bjca.org.util.exceptions.LoggerException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;

abstract class FileLogger extends AbstractLogger {

	FileLogger(LoggerRes res) throws LoggerException {
		MyPatternLayout layout = new MyPatternLayout(res.getConversionPattern());
		layout.SetHeader(res.getHeader());
		RollingFileAppender appender;
		try {
			appender = new RollingFileAppender(layout, res.getLogFile(), true);
		} catch (IOException e) {
			throw new LoggerException(e);
		}
		appender.setMaxFileSize(res.getMaxFileSize());
		appender.setMaxBackupIndex(res.getMaxBackupIndex());
		logger = Logger.getLogger(res.getLoggerName());
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		logger.setLevel(Level.ALL);
		logger.addAppender(appender);
	}

	@Override
	public void Log(String s) {
		logger.info(s);
	}
}
