/*
 * Shows a set of chat photos passed in the "photos" intent extra. After an image loads, the bitmap
 * is written to the photo's local path when that file is missing or is not a readable bitmap.
 * onInitImageView tags each ImageView with its photo info so that onLoadingComplete can find where
 * to save.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.R;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;

import java.util.ArrayList;

public class IMLookPhotosActivity2 extends LookPhotosActivity2{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected PicProvider onCreatePicProvider() {
		@SuppressWarnings("unchecked")
		ArrayList<IMGlobalSetting.IMPhotoInfo> list = (ArrayList<IMGlobalSetting.IMPhotoInfo>) getIntent().getSerializableExtra("photos");
		// A missing extra becomes an empty list, so the provider never gets null.
		if(list == null){
			list = new ArrayList<IMGlobalSetting.IMPhotoInfo>();
		}
		return new SimpleProtocolProvider<IMGlobalSetting.IMPhotoInfo>(list);
	}
	
	@Override
	public void onInitImageView(ImageView iv, int position,String url) {
		super.onInitImageView(iv, position,url);
		IMGlobalSetting.IMPhotoInfo info = (IMGlobalSetting.IMPhotoInfo) getPicProvider().get(position);
		iv.setTag(R.id.iv, useOriginal(url));
        // The untagged slot holds the photo info that onLoadingComplete reads back; the R.id.iv
        // slot holds the result of useOriginal(url).
        iv.setTag(info);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		if(view != null ){
			final IMGlobalSetting.IMPhotoInfo info = (IMGlobalSetting.IMPhotoInfo) view.getTag();
			// The bitmap is saved at quality 100 only when the file is missing or not a bitmap, so
			// a valid local copy is never overwritten.
			if(info != null && (!FileHelper.isFileExists(info.filePath) || !FileHelper.isBitmapFile(info.filePath))){
				FileHelper.saveBitmapToFile(info.filePath, loadedImage, 100);
			}
		}
	}
}
