/*
 * The recorder user's details as the login and user-detail answers give them.
 */
package com.garbenor.waiqing.vediolive;

import com.garbenor.core.IDObject;

public class UserInfo extends IDObject {

	private static final long serialVersionUID = 1L;

	public String name;
	public String code;
	public String com_id;
	public String avatar;

	public UserInfo(String id) {
		super(id);
	}
}
