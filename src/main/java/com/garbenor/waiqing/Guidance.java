/*
 * The company's start-screen art from "/index/guidance": the start image shown by the splash.
 * Kept in the public table so the splash finds it before anyone logs in.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class Guidance extends IDObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "guidance";

	public String start;

	public Guidance(JSONObject jo) {
		super(ID);
		JsonParseUtils.parse(jo, this);
	}

	public static Guidance read() {
		return XDB.getInstance().readById(ID, Guidance.class, false);
	}
}
