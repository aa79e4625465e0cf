/*
 * The remark the user put on a recent chat, and when (seconds).
 */
package com.garbenor.waiqing.im;

import java.io.Serializable;

public class RemarkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mRemark;
	public long mTime;

	public RemarkInfo(String remark, long time) {
		mRemark = remark;
		mTime = time;
	}
}
