/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a call media state change. */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
