/*
 * Shared keys and codes: upload type strings, Intent extra names, view, auth, business and
 * location type codes, and a counter for notification IDs. Code on both sides of a screen change
 * must use the same Extra_ strings to find each other's values.
 */
package com.garbenor.waiqing;

public class Constant {
	
	/**
	 * Upload type strings are sent as text values, so changing one changes what the receiver sees.
	 */
	public static final String UploadType_Im = "im";// 聊天图片
	public static final String UploadType_Voice = "voice";
	public static final String UploadType_Image = "pic";
	public static final String UploadType_Video = "video";
	public static final String UploadType_Avatar = "avatar";// 头像
	public static final String UploadType_File = "files";// 文件
	
	/**
	 * Extra names are used as Bundle keys; two constants with the same string would overwrite each
	 * other's values.
	 */
	public static final String Extra_Title = "title";
	public static final String Extra_Id = "id";
	public static final String Extra_Detail = "data";
	public static final String Extra_Choose = "choose";
	public static final String Extra_MultiChoose = "multichoose";
	public static final String Extra_PartId = "part_id";
	public static final String Extra_TemplateId = "templateId";
	public static final String Extra_Return_Data = "result";
	public static final String Extra_GetAuth = "get_auth";
	public static final String Extra_Url = "url";
	public static final String Extra_Draft = "draft";
	public static final String Extra_Offline = "offline";
	public static final String Extra_MinTime = "min_time";
	public static final String Extra_MaxTime = "max_time";
	public static final String Extra_FunId = "fun_id";
	public static final String Extra_ViewType = "view_type";
	public static final String Extra_CanChooseEmpty = "can_choose_empty";
	public static final String Extra_DefaultValues = "default_values";
	public static final String Extra_DefaultItem = "default_item";
	public static final String Extra_ParentFunId = "parent_fun_id";
	public static final String Extra_FillLaunchFieldsId = "fill_launch_fields_id";
	public static final String Extra_AddFindBtn = "add_find_btn";
	public static final String Extra_PlanType = "plan_type";
	
	public static final int ViewType_Forbid = 0; // 禁止
	public static final int ViewType_ALL = 1;//全部
	public static final int ViewType_Sub = 2;//下属
	public static final int ViewType_My = 3;//自己
	public static final int ViewType_Custom1 = 4;//自定义1
	public static final int ViewType_Custom2 = 5;//自定义2
	public static final int ViewType_Com_All = 6;//公司内全部
	
	/**
	 * Written in hex but numbered 1 to 6 in order. 0x03 equals 0x01|0x02, so these are distinct
	 * codes that cannot be combined as independent bit flags.
	 */
	public static final int AuthType_View = 0x01;
	public static final int AuthType_Add = 0x02;
	public static final int AuthType_Edit = 0x03;
	public static final int AuthType_Delete = 0x04;
	public static final int AuthType_Plan = 0x05;
	public static final int AuthType_Approval = 0x06;
	
	/**
	 * The business type numbers are not consecutive, so they cannot be used as array indexes.
	 */
	public static final int BizType_ClientVisit = 2;
	public static final int BizType_Photo = 9;
	public static final int BizType_Display = 10;
	public static final int BizType_Compete = 11;
	public static final int BizType_Summary = 12;
	public static final int BizType_Lostvisit = 13;
	
	public static final String Feedback_ID = "support";
	
	/**
	 * Location source codes run from 1 to 6; no constant uses 0.
	 */
	public static final int LocationType_BaseStation = 1;
	public static final int LocationType_Wifi = 2;
	public static final int LocationType_GPS = 3;
	public static final int LocationType_Mix = 4;
	public static final int LocationType_Mock = 5;
	public static final int LocationType_Cache = 6;
	
	
	/**
	 * Mutable and private, so generateNotificationID is the only way to change it.
	 */
	private static int Notification_IDBase = 1500;
	
	/**
	 * Increments before returning, so the first call gives 1501 and each later call gives one
	 * more. The counter starts again at 1501 whenever the class is loaded anew.
	 */
	public static final int generateNotificationID(){
		return ++Notification_IDBase;
	}
	
}
