/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a list of strings. */
package org.pjsip.pjsua2;

public class StringVector extends java.util.ArrayList<String> {
}
