/*
 * The small photos of a list row (a horizontal strip): one square thumbnail per photo path or
 * address.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;

public class ListItemPhotoAdapter extends SetBaseAdapter<String>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ImageView iv = new ImageView(parent.getContext());
			iv.setId(R.id.ivPhoto);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = SystemUtils.dipToPixel(parent.getContext(), 60);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			convertView = iv;
		}
		SimpleViewHolder.get(convertView).setImage(R.id.ivPhoto, (String) getItem(position), R.drawable.default_pic);
		return convertView;
	}
}
