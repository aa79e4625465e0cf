/*
 * Defines integer message-type codes and helpers that keep workflow data on an XMessage by reusing
 * its generic fields. JSON goes in the ext string, the agreed flag in extension slot 6, and the
 * modify id in the URL field. getFunMessageTypeBase turns a function id into a base type scaled by
 * 1000.
 */
package com.garbenor.im.utils;

import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

public class WQMessageUtils {
	
	/**
	 * Extension slot read by isApplyAgreed and written by setApplyAgreed.
	 */
	public static final int EXTENSION_Agreed = 6;
	public static final int TYPE_WeeklyNotify  = 257; //// 周报消息
	public static final int TYPE_DailyNotify = 256;  //// 日报消息
	public static final int TYPE_MonthlyNotify = 258; /// 月报消息
	public static final int TYPE_AskLeave = 20; //// 请假
	public static final int TYPE_AskLeaveApprove = 21; //// 请假审批
	public static final int TYPE_Travel = 22;/// 差旅申请
	public static final int TYPE_TravelApprove = 23; /// 差旅审批
	public static final int TYPE_ApplyFees = 24; //// 费用申请
	public static final int TYPE_ApplyFeesApprove = 25; //// 费用申请审批
	public static final int TYPE_Reimbursement = 26; //// 报销申请
	public static final int TYPE_ReimbursementApprove = 27; //// 报销申请审批
	
	public static final int TYPE_AskLeaveModify = 28; //// 撤销
	public static final int TYPE_TravelModify = 29; //// 撤销
	public static final int TYPE_ApplyFeesModify = 30; //// 撤销
	public static final int TYPE_ReimbursementModify = 31; //// 撤销
	public static final int TYPE_Task = 32; //// 创建任务
	public static final int TYPE_TaskFinish = 33; //// 完成任务意见创建任
	public static final int TYPE_TaskNotify = 34; //// 任务的结果
	
	public static final int TYPE_TaskModify = 35; //// 撤销
	public static final int TYPE_TaskSummaryModify = 36; //// 撤销
	public static final int TYPE_Order = 37; //// 订单申请
	public static final int TYPE_OrderApprove = 38; //// 订单申请审批
	
	public static int getFunMessageTypeBase(String funId){
		int baseType = SystemUtils.safeParseInt(funId);
		// A parsed value of 0 falls back to 200, giving a base of 200000, while "5" gives 5000.
		if(baseType == 0){
			baseType = 200;
		}
		return baseType * 1000;
	}
	
	/**
	 * The JSON replaces any ext string already on msg, and getJson reads the same field back.
	 */
	public static void setJson(XMessage msg,String json){
		msg.setExtString(json);
	}
	public static String getJson(XMessage msg){
		return msg.getExtString();
	}
	public static boolean isApplyAgreed(XMessage msg){
		return msg.getExtention(EXTENSION_Agreed);
	}
	public static void setApplyAgreed(XMessage msg,boolean agree){
		msg.setExtension(EXTENSION_Agreed, agree);
	}
	/**
	 * Setting the modify id overwrites whatever URL msg already holds.
	 */
	public static void setModifyId(XMessage msg,String id){
		msg.setUrl(id);
	}
	public static String getModifyId(XMessage msg){
		return msg.getUrl();
	}
}
