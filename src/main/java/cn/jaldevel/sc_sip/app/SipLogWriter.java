/*
 * Receives the SIP library's log lines and writes them to the SIP log file through SipLogHelper.
 */
package cn.jaldevel.sc_sip.app;

import cn.jaldevel.sip_log.SipLogHelper;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class SipLogWriter extends LogWriter {

	@Override
	public void write(LogEntry entry) {
		SipLogHelper.write2file(entry.getMsg());
	}
}
