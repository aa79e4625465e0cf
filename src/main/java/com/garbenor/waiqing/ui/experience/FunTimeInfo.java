/*
 * One stay in a function: which function and from when to when (ms), kept until uploaded.
 */
package com.garbenor.waiqing.ui.experience;

import com.garbenor.core.IDObject;

public class FunTimeInfo extends IDObject {

	private static final long serialVersionUID = 1L;

	public String fun_id;
	public long start_time;
	public long end_time;

	public FunTimeInfo(String id, String funId) {
		super(id);
		fun_id = funId;
	}
}
