/*
 * Keeps one timestamp per uid through XDB. saveTime inserts or replaces the row for that id, and
 * readTime returns its time, or 0 when no row exists, so a stored 0 cannot be told apart from a
 * time never saved.
 */
package com.garbenor.locate;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class TimeItem extends IDObject{

	private static final long serialVersionUID = 1L;

	public long mTime;
	
	public TimeItem(String id,long time){
		super(id);
		mTime = time;
	}
	
	public static long readTime(String uid){
		TimeItem ti = XDB.getInstance().readById(uid, TimeItem.class,true);
		return ti == null ? 0 : ti.mTime;
	}
	
	public static void saveTime(String uid,long time){
		XDB.getInstance().updateOrInsert(new TimeItem(uid, time), true);
	}
}
