/*
 * The same logger as velvirio.cn.sc_base.log.SCLog, under the package some callers import.
 */
package velvirio.cn.sc_base;

public class SCLog extends velvirio.cn.sc_base.log.SCLog {
}
