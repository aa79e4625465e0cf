/*
 * Whose records a list shows: the user's own (MeLookType), the subordinates', or everybody's.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import java.io.Serializable;

public class LookType implements Serializable{

	private static final long serialVersionUID = 1L;

	public static final int TYPE_ME = 0;
	public static final int TYPE_SUBORDINATE = 1;
	public static final int TYPE_ALL = 2;

	/** The user's own records. */
	public static class MeLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public MeLookType(){
			super(TYPE_ME);
		}
	}

	private final int mType;

	public LookType(int type){
		mType = type;
	}

	public int getType(){
		return mType;
	}

	public boolean isAll(){
		return mType == TYPE_ALL;
	}

	public boolean isSubordinate(){
		return mType == TYPE_SUBORDINATE;
	}

	/** Whether the user's own records are among those shown. */
	public boolean isContainMe(){
		return mType == TYPE_ME || mType == TYPE_ALL;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LookType && ((LookType) o).mType == mType;
	}

	@Override
	public int hashCode() {
		return mType;
	}
}
