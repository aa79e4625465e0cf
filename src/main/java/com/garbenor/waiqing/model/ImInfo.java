/*
 * Holds the IM server address, port and login credentials, plus their key names.
 */
package com.garbenor.waiqing.model;

public class ImInfo {
	public static final String IM_URL = "im_url";
	public static final String IM_PORT = "im_port";
	public String im_url;
	public int im_port;
	public String im_uid;
	public String im_pwd;
}
