/*
 * The company notices: the id their entry has among the recent chats.
 */
package com.garbenor.waiqing.im;

public class NoticeBulletinManager {

	public static final String Id = "notice_bulletin";
}
