/*
 * List adapter that shows each Group as a row with its name and an arrow, with the info view
 * hidden.
 */
package com.garbenor.duijiang.group;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

public class GroupAdapter extends SetBaseAdapter<Group>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so visibility and text are set on every call, not only when a view is
		// first inflated.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem_2);
		}
		SimpleViewHolder svh = SimpleViewHolder.get(convertView);
		
		svh.show(R.id.ivArrow);
		svh.findView(R.id.viewInfo).setVisibility(View.INVISIBLE);
		Group group = (Group) getItem(position);
		svh.setText(R.id.tvName, group.name);
		return convertView;
	}

}
