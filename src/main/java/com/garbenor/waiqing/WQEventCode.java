/*
 * Event codes for this module. Each one takes the next value of the counter CODE_INC inherited
 * from EventCode, so these values follow the base class's codes in declaration order.
 */
package com.garbenor.waiqing;

import com.garbenor.core.EventCode;

public class WQEventCode extends EventCode{
	/** 功能未读 */
	public static final int Notify_Function_Unread_Changed = ++CODE_INC;
	/** 跟群成员要求定位	 */
	public static final int IM_SendLocateRequest = ++CODE_INC; 
	/** 跟群成员无法定位	*/
	public static final int IM_SendLocateFail = ++CODE_INC;
	/** 群成员回复定位 */
	public static final int IM_SendLocateReply = ++CODE_INC;
	/** 群成员发送ping */
	public static final int IM_SendPing = ++CODE_INC;
	/** 上报位置 */
	public static final int Notify_UploadLocation = ++CODE_INC;
	/** 角色切换 */
	public static final int Notify_RoleChange = ++CODE_INC;
	/** 刷新功能界面 */
	public static final int Notify_UpdateFunctionUI = ++CODE_INC;  
	/** 增加草稿 */
	public static final int Notify_AddDraft = ++CODE_INC;
	/** 删除草稿 */
	public static final int Notify_DeleteDraft = ++CODE_INC;
	/** 增加计划草稿 */
	public static final int Notify_AddPlanDraft = ++CODE_INC;
	/** 删除计划草稿 */
	public static final int Notify_DeletePlanDraft = ++CODE_INC;
	/** 意见反馈 */
	public static final int Notify_Feedback = ++CODE_INC;
	/** 草稿分组发生了改变 */
	public static final int Notify_DraftGroupChanged = ++CODE_INC;
	/** 获取WebViewUrl */
	public static final int Http_GetWebViewUrl = ++CODE_INC; 
	/** 登入 */
	public static final int HTTP_Login = ++CODE_INC;
	/** 获取联络人详情 */
	public static final int HTTP_GetUserDetail = ++CODE_INC;
	/** 请求定位 */
	public static final int HTTP_SendLocateRequst = ++CODE_INC;
	/** 请求定位结果 */
	public static final int HTTP_GetLocateResult = ++CODE_INC;
	/** 获取功能授权 */
	public static final int HTTP_GetAuth = ++CODE_INC; 
	/** 获取所有功能授权 */
	public static final int HTTP_GetAllAuth = ++CODE_INC; 
	/** 获取增值功能授权 */
	public static final int HTTP_GetOpauth = ++CODE_INC; 
	/** 打卡 */
	public static final int HTTP_Daka = ++CODE_INC; 
	/** 获取新版本 */
	public static final int HTTP_CheckUpdate = ++CODE_INC; 
	/** 免打扰 */
	public static final int HTTP_TuneOff = ++CODE_INC;
	/** 组织结构 */
	public static final int HTTP_LocusLocationOrg = ++CODE_INC; 
	/** 组织结构搜索 */
	public static final int HTTP_LocusLocationOrgSearch = ++CODE_INC;
	/** 更新头像 */
	public static final int HTTP_ModifyAvatar = ++CODE_INC;
	/** IM notice received (param: the IMNotice) */
	public static final int IM_MessageNotice = ++CODE_INC;
}
