/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a list of credentials. */
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
