/*
 * Collects the relative request paths of the intercom features and decides which server host they
 * are sent to. getServerHost first tries a host from the X1 phone settings. Non-China builds then
 * get a fixed overseas host, and all others use the app's usual base address from URLUtils.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.waiqing.URLUtils;

public class DuijiangURLUtils {

	public static String Login = "/index/login";
	public static String Org = "/appintercom/branch/list";// 部门列表
	public static String OrgSearch = "/user/user/search";// 搜索
	/**
	 * post group_id_str 返回 群组说话优先级，在 list 中以群组id为键
	 */
	public static String GetPriority = "/intercom/index/priority";

	/**
	 * Read by the GetMdules runner, which stores the list string from the reply as the module set.
	 */
	public static String GetMdules = "/x/index/modules";// 获取功能
	// -------------------------------群组讲话---------------------------------

	/**
	 * 发起小组广播
	 */
	public static String CreateDuijiang = "/appintercom/intercom/create";

	public static String DissoveDuijiang = "/appintercom/intercom/dissove";

	// -------------------------------录音记录---------------------------------
	/*** 发起广播 **/
	public static String StartBroadCast = "/intercom/broadcast/start";

	/*** 结束广播 **/
	public static String EndBroadCast = "/intercom/broadcast/end";
	/*** 结束广播音频文件上传 **/
	public static String AddEndBroadCast = "/intercom/broadcast/endupdate";

	/*** 监听广播列表 **/
	public static String BroadCastList = "/intercom/broadcast/list";

	/*** 获取组信息 **/
	public static String GetGroupInfo = "/intercom/index/detail";

	/*** 添加录音记录 **/
	public static String AddRecord = "/intercom/record/add";

	/*** 查看录音记录 **/
	public static String GetRecord = "/intercom/record/list";
	public static String SetRecordRead = "/intercom/record/read";
	/*** 更新对讲时长 **/
	public static String UpdateDuijiangTime = "/intercom/index/time";

	/*** 公告信息 **/
	public static String GetNotice = "/intercom/broadcast/notice";

	/***升级**/
	public static String CheckUpdate = "/update/update";

	/***上传**/
	public static String UploadFile = "/common/upfile/index";

	/**
	 * Posted by GetGroupList with no_users set to 1.
	 */
	public static String GetList = "/intercom/index/list";

	public static String GetOwnAuthority = "/intercom/auth/user";

	/***开关悬浮球**/
	public static String SetBall = "/intercom/index/ball";

	/**取签名**/
	public static String GetSign = "/intercom/pre/getsign";

	public static String getServerHost() {
		if (QavsdkApplication.mIsX1Phone) {
			String ip = null;
			// On an X1 phone the manual host is used when getSettingBoolean("xz_manual") gives the
			// string "1", and the default host otherwise. A non-empty host H becomes H + "/xz",
			// and an empty one falls through to the checks below.
			if ("1".equals(QavsdkApplication.getSettingBoolean("xz_manual"))) {
				VedioLiveDebugLog.write("XFGetServerRunner 1");
				ip = QavsdkApplication.getSettingValue("xz_manual_url");
			} else {
				VedioLiveDebugLog.write("XFGetServerRunner 2");
				ip = QavsdkApplication.getSettingValue("xz_default_url");
			}

			if (!TextUtils.isEmpty(ip)) {
				return ip + "/xz";
			}
		}

		// Only non-China builds get the fixed overseas host; China builds use
		// URLUtils.getCompleteUrl with an empty path.
		if (!QavsdkApplication.mIsChinaRelease) {// 海外
			return URLUtils.toLocal("http://zfxz-sg.example/xz");
		}

		return URLUtils.getCompleteUrl("");
	}

}
