/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the enumerated codecs. */
package org.pjsip.pjsua2;

public class CodecInfoVector extends java.util.ArrayList<CodecInfo> {
}
