/*
 * Declares a constant version string and one static Hashtable shared by all implementers.
 */
package cn.org.bjca.client.security;

import java.util.Hashtable;

public  interface  SuperEngine { 
	public final static String version = "BJCA Client Version:2.0 build201812121600";
    public static Hashtable listApp = new Hashtable();
   
}
