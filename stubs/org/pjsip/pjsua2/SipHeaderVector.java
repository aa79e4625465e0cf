/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a list of headers. */
package org.pjsip.pjsua2;

public class SipHeaderVector extends java.util.ArrayList<SipHeader> {
}
