/*
 * Extends the tree node with a user's contact, role, company and party details and extra
 * properties. Its display name falls back to the inherited name when the parsed name is empty. Its
 * info line is formatted by WUtils.getDeptShow instead of the base joining rule.
 */
package com.garbenor.waiqing.model;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.WUtils;

public final class UserDetail extends BaseUser{
	
	private static final long serialVersionUID = 1L;
	@JsonAnnotation(jsonKey="gender,sex")
	public String gender;
	@JsonAnnotation(jsonKey="account,phone")
	public String phone;
	public String dept_id;
	public String user_type;
	public String user_type_desc;
	@JsonAnnotation(jsonKey="telephone,landline_number")
	public String telephone;
	public String role_id;
	public String role_name;
	public String code;
	public String com_id;

	public boolean is_mycontact;
	
	@JsonAnnotation(buildItem=true,listItem=Propertys.class)
	public Propertys mPropertys = new Propertys();

	public String party_role_id;
	public String party_role_name;
	public String party_dept_id;
	public String party_dept_name;
	
	public UserDetail(String id) {
		super(id);
	}
	
	@Override
	public String getName() {
		// An empty or null parsed name falls through to the superclass value.
		return TextUtils.isEmpty(name)?superGetName():name;
	}
	
	@Override
	public String getInfo() {
		return WUtils.getDeptShow(dept_name, duty_name);
	}

}
