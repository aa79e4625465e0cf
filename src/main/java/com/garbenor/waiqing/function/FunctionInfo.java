/*
 * One function of the function list: its id, name, folder icon and configuration.
 */
package com.garbenor.waiqing.function;

import com.garbenor.core.IDObject;

public class FunctionInfo extends IDObject{

	private static final long serialVersionUID = 1L;

	private String mName;
	private int mFolderIcon;

	public FunctionInfo(String funId,String name){
		super(funId);
		mName = name;
	}

	public String getName(){
		return mName;
	}

	public FunctionInfo setFolderIcon(int resId){
		mFolderIcon = resId;
		return this;
	}

	public int getFolderIcon(){
		return mFolderIcon;
	}

	public FunctionConfiguration getFunctionConfiguration(){
		return FunctionManager.getFunctionConfiguration(getId());
	}
}
