/*
 * Integer message codes for group membership changes, delayed checks, temporary talk timeouts and
 * SOS status; codes read by the same receiver must stay distinct.
 */
package cn.velvirio.sc_uni_app.vo;

public class MessageWhat {
	public static final int MSG_DELETE_DISP_MEM = 7; // 群组中删除成员
	public static final int MSG_DELETE_DISP_MEM_SELF = 8; // 普通成员自己从群组中删除
	public static final int MSG_ADD_DISP_MEM = 9; // 添加成员到列表
	public static final int MSG_CHECK_IF_HANDLE = 10;   // 延迟加载调整策略MSG
	public static final int MSG_CHECK_IMPORTANT_FILE = 11;
	public static final int MSG_NOTIFY_TMP_POC_OUT_TIME = 21;
	public static final int MSG_CHECK_SOS_STATUS = 3010;

}
