/*
 * Preference key names for this module, plus company name and id accessors built on the inherited
 * string getters and setters.
 */
package com.garbenor.waiqing;

import com.garbenor.core.SharedPreferenceDefine;

public class WQSharedPreferenceDefine extends SharedPreferenceDefine{

	/**
	 * Holds the URLUtils server type, which is the index into its server list.
	 */
	public static final String KEY_ServerType = "servertype";
	public static final String KEY_SES_TOKEN = "key_ses_token";
	public static final String KEY_HomeName = "home_name";
	public static final String KEY_PrivateUrl = "private_url";
	public static final String KEY_CompanyName = "com_name";
	public static final String KEY_CompanyId = "company_id";
	public static final String KEY_Install = "install";
	public static final String KEY_ExpType = "exp_type";//体验功能类型
	public static final String KEY_IsLeader = "isleader";
	public static final String KEY_ShowManage = "show_manage";
	public static final String KEY_BuyFunIds = "buyfunids";
	public static final String KEY_OpenWd = "open_wd";
	public static final String KEY_LocAuth = "locauth";
	
	public static void setCompany(String company){
		setStringValue(KEY_CompanyName, company);
	}
	
	/**
	 * Returns an empty string when nothing has been stored.
	 */
	public static String getCompany(){
		return getStringValue(KEY_CompanyName, "");
	}
	
	public static void setCompanyId(String companyid){
		setStringValue(KEY_CompanyId, companyid);
	}
	
	public static String getCompanyId(){
		return getStringValue(KEY_CompanyId, "");
	}
	
}
