package com.garbenor.app;

import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonImplementation;

/** One role code of an app entry ("codes" of the plug-in info): its code as id, and its name. */
@JsonImplementation(idJsonKey = "code,id")
public class AppRoleEntity extends NameObject {

	private static final long serialVersionUID = 1L;

	public AppRoleEntity(String id) {
		super(id);
	}

	public String getCode() {
		return getId();
	}
}
