/*
 * Server paths for group requests; GroupListActivity also uses List, Create and Delete as event
 * codes.
 */
package com.garbenor.duijiang.group;

public class GroupUrl {

	public static final String List = "/intercom/phone/list";
	public static final String Delete = "/intercom/phone/delete";
	public static final String Create = "/intercom/phone/edit2";
	public static final String Detail = "/intercom/phone/detail";
}
