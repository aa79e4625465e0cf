/*
 * Adapter over groups that adds one extra cell after the last group. Group cells show a shortened
 * name and the member count, and the extra cell shows an editor icon with no text.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang_core.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class BroadCastAdapter extends SetBaseAdapter<Group>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.duijiang_adapter_broadcast);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// A position equal to the real item count is the extra cell added by getCount.
		if(position == super.getCount()){
			vh.bg.setImageResource(R.drawable.talkback_bt_editor);
			vh.ct.setVisibility(View.GONE);
		}else{
			Group item = (Group) getItem(position);
			vh.bg.setImageResource(R.drawable.talkback_bt_group);
			vh.ct.setVisibility(View.VISIBLE);
			// Names longer than 3 characters are cut to 3. For example, "ABCDE" with 12 members
			// becomes "ABC", a line break, then "12" followed by the people string.
			vh.ct.setText((item.getName().length() > 3 ? item.getName().subSequence(0, 3) : item.getName())+"\n"+(item.getMemberNumber()+convertView.getResources().getString(R.string.people)));
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return super.getCount()+1;
	}
	
	public static class ViewHolder{
		@ViewInject(idString="bg")
		ImageView bg;
		@ViewInject(idString="ct")
		TextView ct;
	}
	
	
}
