/*
 * Fills the horizontal strip of chosen items. A department shows a fixed group icon in one image
 * view, and a user shows an avatar in the other, so each row hides the view it does not use.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;

public class ChooseItemAdapter extends SetBaseAdapter<BaseUser> {
	
	@Override
	public Object getItem(int position) {
		// A position equal to the item count, one past the last item, returns null and does not
		// reach the base getItem.
		if(position == super.getCount()){
			return null;
		}
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_horizontal_choose_item);	
		}
		ImageView iv = convertView.findViewById(R.id.ivAvatar);
		ImageView iv2 = convertView.findViewById(R.id.iv);
		BaseUser item = (BaseUser)getItem(position);
		if(item.isDept()){
			iv.setVisibility(View.GONE);
			iv2.setVisibility(View.VISIBLE);
			iv2.setImageResource(R.drawable.default2_avatar_group_80);
		}else{
			iv.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			// With no avatar URL, the avatar comes from VCardProvider by user id. Otherwise the id
			// binding on this reused view is first cleared with null, then the URL is loaded with
			// avatar_user as the fallback.
			if(TextUtils.isEmpty(item.avatar)){
				VCardProvider.getInstance().setAvatar(iv, item.getId());
			}else{
				VCardProvider.getInstance().setAvatar(iv, null);
				XApplication.setBitmap(iv, item.avatar, R.drawable.avatar_user);
			}
		}
		
		return convertView;
	}
}
