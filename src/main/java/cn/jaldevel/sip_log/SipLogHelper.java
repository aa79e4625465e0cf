/*
 * Forwards a given log string straight to SCLog's file logging.
 */
package cn.jaldevel.sip_log;

import velvirio.cn.sc_base.log.SCLog;

public class SipLogHelper {

    public static void write2file(final String content) {
        SCLog.toFile(content);
    }
}
