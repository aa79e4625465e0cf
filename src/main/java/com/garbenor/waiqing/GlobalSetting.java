/*
 * Process-wide mutable switches and a key read by other code; a change to one of them applies
 * everywhere it is read.
 */
package com.garbenor.waiqing;

public class GlobalSetting {

	/**使用im/chat，关闭chat_content界面*/
	public static boolean UseIM_Chat = false;
	/**检测安卓安全软件*/
	public static boolean CheckSecuritySoftware = true;
	/**获取直属领导*/
	public static boolean HasDirectLeaderList = false;
	/**多部门所使用的key*/
	public static String MultiLevelDeptKey = "dept_id";
	
	/**围栏设置强颗粒度控制*/
	public static boolean UnifedFence = false;
}
