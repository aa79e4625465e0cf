/*
 * Fills the water-mark view (layout common_watermark): the time, the user's name unless the
 * settings leave it out, the location and a line of extra information (onSetInfo). Subclasses
 * give the location, the information and whether the app is offline (then "offline" is added).
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;

public class SimpleWaterBmpProvider implements WaterMarkHandler.WaterBmpProvider{

	@Override
	public void onDrawWaterBmp(View view, Bitmap bmpPhoto, WaterSettings waterSettings) {
		setText(view, R.id.tvTime, WaterMarkHandler.formatTime());
		String uid = XApplication.GetLocalUser();
		boolean showName = waterSettings == null || waterSettings.isWaterOn();
		setText(view, R.id.tvName, showName && uid != null ? VCardProvider.getInstance().getCacheName(uid) : null);
		setText(view, R.id.tvLocation, getLocation());
		StringBuffer buf = new StringBuffer();
		onSetInfo(buf);
		if(isOfflineMode()){
			if(buf.length() > 0){
				buf.append(", ");
			}
			buf.append(view.getContext().getString(R.string.offline));
		}
		setText(view, R.id.tvInfo, buf.toString());
	}

	private static void setText(View view,int id,CharSequence text){
		View v = view.findViewById(id);
		if(v instanceof TextView){
			v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			((TextView) v).setText(text);
		}
	}

	/** Adds the extra information line. */
	public void onSetInfo(StringBuffer buf){
	}

	public String getLocation(){
		return null;
	}

	public boolean isOfflineMode(){
		return false;
	}
}
