/*
 * List adapter that shows each NameProtocol item's name in an icon-and-name row and always hides
 * the icon. With the arrow enabled, the right-side image shows a check for selected items and an
 * arrow for the rest; otherwise that image is hidden.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.NameProtocol;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

public class NameAdapter extends SetBaseAdapter<NameProtocol>{
	
	boolean mShowArrow;
	
	/**
	 * Defaults to showing the arrow.
	 */
	public NameAdapter(){
		this(true);
	}
	
	public NameAdapter(boolean show){
		mShowArrow = show;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in; recycled rows keep their
		// old state, so each view is set again below.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(),
					R.layout.adapter_icon_name);
		}
		NameProtocol nameProtocol = (NameProtocol) getItem(position);
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		holder.setText(R.id.name, nameProtocol.getName());
		holder.hide(R.id.icon);
		
		if(mShowArrow){
			ImageView ivArrow = (ImageView)holder.findView(R.id.ivArrow);
			ivArrow.setVisibility(View.VISIBLE);
			if(isSelected(nameProtocol)){
				ivArrow.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				ivArrow.setImageResource(R.drawable.arrow);
			}
		}else{
			holder.setVisible(R.id.ivArrow, View.GONE);
		}
		return convertView;
	}
	
}
