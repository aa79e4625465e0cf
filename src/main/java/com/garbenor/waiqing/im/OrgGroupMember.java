/*
 * A member of an organisation group chat.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.NameObject;

public class OrgGroupMember extends NameObject {

	private static final long serialVersionUID = 1L;

	public OrgGroupMember(String id) {
		super(id);
	}
}
