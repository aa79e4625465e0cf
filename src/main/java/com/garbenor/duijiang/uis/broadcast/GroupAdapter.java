/*
 * Group list with check toggles that mirrors each selection into a second adapter, which holds the
 * chosen groups and whose size is shown on a confirm button. The group passed as must cannot be
 * unchecked. In single-select mode, every toggle empties the second adapter before any new choice
 * is added.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ToastManager;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang_core.R;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class GroupAdapter extends SetBaseAdapter<Group> implements View.OnClickListener{
	
	HashMap<String, String> names = new HashMap<String, String>();
	
	private SetBaseAdapter<Group> adapter;
	private TextView btn;
	private Group must;
	private boolean singleselect;
	
	public GroupAdapter(SetBaseAdapter<Group> adapter,Group must,boolean singleselect){
		super();
		this.adapter = adapter;
		this.must = must;
		this.singleselect = singleselect;
	}
	
	/**
	 * Must be called before any check icon is clicked, because onClick updates this button's count
	 * text.
	 */
	public void setTextView(TextView tv){
		btn = tv;
		btn.setText(btn.getResources().getString(R.string.ok)+"("+adapter.getCount()+")");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.duijiang_adapter_simplegroup);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		Group item = (Group) getItem(position);
		vh.name.setText(item.getName());
		vh.content.setText(item.user_name_str);
		vh.ivCheck.setOnClickListener(this);
		// The group is stored in the icon's tag so the shared click handler knows which row was
		// tapped.
		vh.ivCheck.setTag(item);
		vh.ivCheck.setSelected(isSelected(item));
		if(adapter == null){
			vh.ivCheck.setVisibility(View.GONE);
		}else{
			vh.ivCheck.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public static class ViewHolder{
		@ViewInject(idString="name")
		TextView name;
		@ViewInject(idString="content")
		TextView content;
		@ViewInject(idString="ivCheck")
		ImageView ivCheck;
	}

	@Override
	public void onClick(View v) {
		Group g = (Group) v.getTag();
		if(v.isSelected()){
			if(must != null && must.equals(g)){
				ToastManager.getInstance().show(R.string.duijiang_broadcast_mustselect);
				return;
			}
			removeSelectItem(g);
			if(singleselect){
				adapter.clear();
			}else{
				adapter.removeItem(g);
			}
		}else{
			addSelectItem(g);
			// In single-select mode the second adapter is cleared first, so it holds only the
			// newest choice and the button shows a count of 1.
			if(singleselect){
				adapter.clear();
			}
			adapter.addItem(g);
		}
		btn.setText(btn.getResources().getString(R.string.ok)+"("+adapter.getCount()+")");
	}
}
