/*
 * Derives numbered sibling paths from one video path, splitting folder, base name and extension
 * once, then counting up with each call.
 */
package com.garbenor.camera.video;

import java.io.File;

public class FileNumber {
	int mIndex;
	String mFilePath;
	String mFileParent;
	String mFileName;
	String mSuffix;
	
	public FileNumber(String filePath) {
		this(filePath,1);
	}
	
	public FileNumber(String filePath,int index) {
		mFilePath = filePath;
		File file = new File(mFilePath);
		String parent = file.getParent();
		String name = file.getName();
		
		int index2 = name.lastIndexOf(".");
		String fileName = name.substring(0, index2);
		String suffix = name.substring(index2, name.length());
		mFileParent =  parent;
		mFileName = fileName;
		mSuffix = suffix;
		mIndex = index;
	}
	
	public String nextFilePath(){
		// Index 0 returns the unchanged path once; otherwise "/a/v.mp4" at index 1 gives
		// "/a/v(1).mp4", then "/a/v(2).mp4".
		if (mIndex == 0) {
			mIndex++;
			return mFilePath;
		}
		return mFileParent +"/"+mFileName+"("+(mIndex++)+")"+mSuffix;
	}
}
