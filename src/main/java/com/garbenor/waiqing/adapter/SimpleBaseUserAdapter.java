/*
 * Lists BaseUser entries as rows that show each user's name and avatar.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;

public class SimpleBaseUserAdapter extends SetBaseAdapter<BaseUser>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
		}
		SimpleViewHolder lvp = SimpleViewHolder.get(convertView);
		
		BaseUser baseUser = (BaseUser) getItem(position);
		lvp.setText(R.id.tvName, baseUser.name);
		// R.id.userAdavar is passed as the third argument to setImage, next to the avatar view and
		// URL.
		lvp.setImage(R.id.ivAvatar, baseUser.avatar,R.id.userAdavar);
		
		return convertView;
	}

}
