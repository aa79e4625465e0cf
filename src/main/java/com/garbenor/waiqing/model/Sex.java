/*
 * Represents gender as one of two shared instances with codes 1 and 2, compared by code.
 */
package com.garbenor.waiqing.model;

import java.io.Serializable;

public class Sex implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final Sex MALE = new Sex(1);
	public static final Sex FEMALE = new Sex(2);
	
	private final int mValue;
	
	private Sex(int v){
		mValue = v;
	}
	
	/**
	 * Only 1 maps to MALE; any other code, such as 0 or 3, yields FEMALE.
	 */
	public static Sex valueOf(int value){
		switch(value){
		case 1:
			return MALE;
		default:
			return FEMALE;
		}
	}
	
	/**
	 * Same rule for text: only "1" is MALE, while null or any other string gives FEMALE.
	 */
	public static Sex valueOf(String value){
		if("1".equals(value))
			return MALE;
		return FEMALE;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(this == o)
			return true;
		if((o instanceof Sex) && (getIntValue() == ((Sex)o).getIntValue()))
			return true;
		return false;
	}
	
	public int getIntValue(){
		return mValue;
	}
	
	public String getStringValue(){
		return String.valueOf(mValue);
	}
	
	@Override
	public String toString() {
		return getStringValue();
	}
}
