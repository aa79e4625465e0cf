/*
 * Shows photo paths as square, round-cornered, center-cropped thumbnails, building each cell in
 * code rather than from a layout.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;

public class SquarePhotoAdapter extends SetBaseAdapter<String>{
	
	private int mRoundAngle;
	
	public SquarePhotoAdapter(){
		// The default corner radius is 2dp, converted to pixels.
		this(WUtils.dipToPixel(2));
	}
	
	public SquarePhotoAdapter(int roundAngle){
		mRoundAngle = roundAngle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// The corner radius and scale type are set only on creation, since recycled cells keep
			// them.
			convertView = new RoundAngleSquareImageView(parent.getContext());
			((RoundAngleSquareImageView)convertView).setRoundAngle(mRoundAngle);
			((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageView iv = (ImageView) convertView;
		String path = (String) getItem(position);
		// default_add_photo is passed to setThumbBitmap as the fallback image.
		WQApplication.setThumbBitmap(iv, path, R.drawable.default_add_photo);
		
		return convertView;
	}

}
