/*
 * Counts in circles (number over name), one of them chosen; a tap goes to the click listener
 * with the item as the view's tag.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;

public class CircleItemAdapter extends SetBaseAdapter<CircleItem>{

	private View.OnClickListener mOnClickListener;
	private CircleItem mSelectItem;

	public void setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener;
	}

	public void setSelectItem(CircleItem item){
		mSelectItem = item;
		notifyDataSetChanged();
	}

	public CircleItem getSelectItem(){
		return mSelectItem;
	}

	private static int parseColor(String hex){
		try{
			return (int) Long.parseLong(hex, 16);
		}catch(RuntimeException e){
			return Color.GRAY;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			int size = SystemUtils.dipToPixel(parent.getContext(), 56);
			TextView tvNum = new TextView(parent.getContext());
			tvNum.setGravity(Gravity.CENTER);
			tvNum.setTextColor(Color.WHITE);
			ll.addView(tvNum, new LinearLayout.LayoutParams(size, size));
			TextView tvName = new TextView(parent.getContext());
			tvName.setGravity(Gravity.CENTER);
			tvName.setTextColor(Color.DKGRAY);
			ll.addView(tvName);
			convertView = ll;
		}else{
			ll = (LinearLayout) convertView;
		}
		CircleItem item = (CircleItem) getItem(position);
		TextView tvNum = (TextView) ll.getChildAt(0);
		TextView tvName = (TextView) ll.getChildAt(1);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		int color = parseColor(item.color);
		boolean select = item == mSelectItem;
		circle.setColor(select ? color : Color.WHITE);
		circle.setStroke(SystemUtils.dipToPixel(parent.getContext(), 2), color);
		tvNum.setBackgroundDrawable(circle);
		tvNum.setTextColor(select ? Color.WHITE : color);
		tvNum.setText(String.valueOf(item.num));
		tvName.setText(item.name);
		convertView.setTag(item);
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}
}
