/*
 * Shows a grid of photo paths. When camera adding is on and the adapter is shown, one extra cell
 * with an add-photo image is appended after the real photos. A static map of paths can be filled
 * and cleared across instances.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;

import java.util.Collection;
import java.util.HashMap;

public class PhotoAdapter extends HideableSetAdapter<String>{
	
	/**
	 * Stores each path as both key and value; clearErrorPath drops the whole map, and addErrorPath
	 * creates it again when needed.
	 */
	private static HashMap<String, String> errorPath;
	public static void addErrorPath(String errorPath){
		if(PhotoAdapter.errorPath == null){
			PhotoAdapter.errorPath = new HashMap<String, String>();
		}
		PhotoAdapter.errorPath.put(errorPath, errorPath);
	}
	
	public static void clearErrorPath(){
		if(errorPath != null){
			errorPath.clear();
			errorPath = null;
		}
	}
	
	protected int mMaxCount = 30;
	protected boolean mIsCameraAdd;
	protected int mAddPhotoResId;

	public PhotoAdapter(){
		mAddPhotoResId = R.drawable.default2_btn_photo_130;
	}
	
	public void setIsCameraAdd(boolean add){
		mIsCameraAdd = add;
		notifyDataSetChanged();
	}
	
	public void setMaxCount(int maxCount){
		mMaxCount = maxCount;
		notifyDataSetChanged();
	}
	
	public int getMaxCount(){
		return mMaxCount;
	}
	
	public void setAddPhotoResId(int resId){
		if(mAddPhotoResId != resId){
			mAddPhotoResId = resId;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the paths without notifying the view; the caller must call notifyDataSetChanged
	 * itself.
	 */
	public void replaceAllNotNotify(Collection<String> src){
		mListObject.clear();
		if(src != null){
			mListObject.addAll(src);
		}
	}
	
	@Override
	public int getCount() {
		if(isShow()){
			// The add cell is counted only below the limit. With mMaxCount 30, 5 photos give 6
			// cells and 30 photos give 30.
			if(mIsCameraAdd){
				int count = super.getCount();
				if(count < mMaxCount){
					++count;
				}
				return count;
			}else{
				return super.getCount();
			}
		}else{
			return super.getCount(); 
		}
	}
	
	public int getRealCount(){
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_photo);
		}
		ImageView ivPic = convertView.findViewById(R.id.ivPic);
		// The index just past the real photos is the add cell.
		if(position == super.getCount()){
			XApplication.setBitmap(ivPic, null, mAddPhotoResId);
		}else{
			String path = (String) getItem(position);
			// An existing local file is decoded directly, falling back to the default image if
			// that fails; any other path goes through setThumbBitmap.
			if(FileHelper.isFileExists(path)){
				if(XApplication.setBitmapFromFile(ivPic, path) == false){
					ivPic.setImageResource(R.drawable.default_add_photo);
				}
			}else{
				WQApplication.setThumbBitmap(ivPic, path, R.drawable.default_add_photo);
			}
		}
		return convertView;
	}

}
