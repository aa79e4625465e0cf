/*
 * Settings of one logger as LoggerUtil fills them in: file, logger name, size limit and number of
 * rolled files, header line, and for the syslog logger the remote host, facility, threshold and
 * line pattern.
 */
package bjca.org.util.log;

import org.apache.log4j.Priority;

public class LoggerRes {
	private String logFile;
	private String loggerName;
	private String maxFileSize = "10000kb";
	private int maxBackupIndex = 100;
	private String header = "";
	private String remoteLoggerIP;
	private int remoteLoggerFacility;
	private Priority remoteThreshold;
	private String conversionPattern = "[%d{yyyy-MM-dd HH:mm:ss S}] %m%n";

	public String getLogFile() { return logFile; }
	public void setLogFile(String logFile) { this.logFile = logFile; }
	public String getLoggerName() { return loggerName; }
	public void setLoggerName(String loggerName) { this.loggerName = loggerName; }
	public String getMaxFileSize() { return maxFileSize; }
	public void setMaxFileSize(String maxFileSize) { this.maxFileSize = maxFileSize; }
	public int getMaxBackupIndex() { return maxBackupIndex; }
	public void setMaxBackupIndex(int maxBackupIndex) { this.maxBackupIndex = maxBackupIndex; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getRemoteLoggerIP() { return remoteLoggerIP; }
	public void setRemoteLoggerIP(String remoteLoggerIP) { this.remoteLoggerIP = remoteLoggerIP; }
	public int getRemoteLoggerFacility() { return remoteLoggerFacility; }
	public void setRemoteLoggerFacility(int remoteLoggerFacility) { this.remoteLoggerFacility = remoteLoggerFacility; }
	public Priority getRemoteThreshold() { return remoteThreshold; }
	public void setRemoteThreshold(Priority remoteThreshold) { this.remoteThreshold = remoteThreshold; }
	public String getConversionPattern() { return conversionPattern; }
	public void setConversionPattern(String conversionPattern) { this.conversionPattern = conversionPattern; }
}
