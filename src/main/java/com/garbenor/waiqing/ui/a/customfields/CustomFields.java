/*
 * One server-defined field of a function's form: its key (name), label (alias), kind (type),
 * whether it is in use, required or a system field, and, on a loaded item, its value (val).
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import java.io.Serializable;

public class CustomFields implements Serializable{

	private static final long serialVersionUID = 1L;

	public String name;
	public String alias;
	public String type;
	public String val;
	public boolean is_use = true;
	public boolean is_must;
	public boolean is_system;

	public CustomFields(){
	}

	public CustomFields(CustomFields other){
		name = other.name;
		alias = other.alias;
		type = other.type;
		val = other.val;
		is_use = other.is_use;
		is_must = other.is_must;
		is_system = other.is_system;
	}

	/** The label; the key when the server gave none. */
	public String getAlias(){
		return TextUtils.isEmpty(alias) ? name : alias;
	}

	/** A field in use that the app builds itself (not a system field). */
	public boolean isCustomUse(){
		return is_use && !is_system;
	}
}
