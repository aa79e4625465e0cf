/*
 * One row of the recent-chat list: the chat id (user, group or a constant id such as a notice
 * feed), its name, the last message text and time, the screen type that opens it, the unread
 * count, and an extra object a screen keeps on it (saved only when marked changed).
 */
package com.garbenor.im.recentchat;

import java.io.Serializable;

public class RecentChat implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mId;
	private String mName;
	private String mContent;
	private int mActivityType;
	private int mUnreadMessageCount;
	private long mTime;
	private Object mExtraObj;
	private boolean mExtraObjChanged;

	public RecentChat(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		mUnreadMessageCount = count;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public Object getExtraObj() {
		return mExtraObj;
	}

	/** Marks the object changed, so the next save writes it. */
	public void setExtraObj(Object extraObj) {
		mExtraObj = extraObj;
		mExtraObjChanged = true;
	}

	/** Sets the object read back from the database, without marking it changed. */
	void loadExtraObj(Object extraObj) {
		mExtraObj = extraObj;
	}

	public boolean isExtraObjChanged() {
		return mExtraObjChanged;
	}

	public void setExtraObjChanged(boolean changed) {
		mExtraObjChanged = changed;
	}
}
