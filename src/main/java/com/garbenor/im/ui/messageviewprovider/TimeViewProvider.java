/*
 * The time line between messages (type 10): today's time as HH:mm, yesterday's as
 * "yesterday HH:mm" when asked for, else the date.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.XMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeViewProvider extends IMMessageViewProvider {

	private boolean mUseYesterdayTime;

	public TimeViewProvider setUseYesterdayTime(boolean use) {
		mUseYesterdayTime = use;
		return this;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessageTypes.TIME;
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView && convertView.getTag() == this ? (TextView) convertView : null;
		if (tv == null) {
			tv = new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTag(this);
		}
		tv.setText(format(parent.getContext().getString(R.string.yesterday), message.getSendTime()));
		return tv;
	}

	String format(String yesterday, long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		if (sameDay(now, c)) {
			return hm;
		}
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (mUseYesterdayTime && sameDay(now, c)) {
			return yesterday + " " + hm;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
