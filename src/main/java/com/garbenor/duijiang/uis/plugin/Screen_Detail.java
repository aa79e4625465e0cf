/*
 * Controls the detail strip that shows the member count and a button opening group selection. It
 * hides or shows that strip in step with Screen_List and Screen_Menu, which callers assign to the
 * public list and menu fields. Clicks do nothing while liveservice.isOwnSpeack is set.
 */
package com.garbenor.duijiang.uis.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Screen_Detail implements View.OnClickListener
{
	private LiveService liveservice;
	private View view;
	@ViewInject(idString = "member")
	TextView member;
	@ViewInject(idString = "duijianglist")
	TextView duijianglist;
	public Screen_List list;
	public Screen_Menu menu;

	public Screen_Detail(View view,LiveService liveservice)
	{
		this.liveservice = liveservice;
		this.view = view;
		FinalActivity.initInjectedView(this,view);
		member.setOnClickListener(this);
		// The duijianglist view may be absent from the layout, so its listener is attached only
		// when injection found it.
		if(duijianglist != null)
		{
			duijianglist.setOnClickListener(this);
		}
	}

	
	public void release()
	{
		list = null;
		liveservice = null;
	}


	@Override
	public void onClick(View v)
	{
		if (liveservice.isOwnSpeack)
		{
			return;
		}
		if (v == member)
		{
			if (liveservice.currentgduijiangroup != null)
			{
				QavsdkApplication.getAppContext().launchDuijiangRecordDetailActivity((Activity) view.getContext(),
						null);
			}
		}
		else if (v == duijianglist)
		{
			// Passes a copy of the group list with the current group preselected, single selection
			// on, and request code 2.
			List<Group> templist = new ArrayList<Group>(liveservice.getGrouplist());
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) templist);
			List<Group> selectlist = new ArrayList<Group>();
			selectlist.add(liveservice.currentgduijiangroup);
			data.putSerializable("selectdata", (Serializable) selectlist);
			data.putBoolean("single", true);
			QavsdkApplication.getAppContext().launchGroupListSelectActivityForResult((Activity) view.getContext(), data,
					2);
		}
	}

	public void showMember(int line,int all)
	{
		VedioLiveDebugLog.write("showMember line:"+line+" all:"+all);
		if(all == -1)
		{
			member.setEnabled(false);
		}
		else
		{
			member.setEnabled(true);
		}
		// -1 means unknown and prints as a dash: (3, 10) shows "3/10", while (-1, -1) shows "-/-"
		// and also disables the button.
		member.setText((line == -1 ? "-" : String.valueOf(line)) + "/" + (all != -1 ? String.valueOf(all) : "-"));
	}
	

	public void show()
	{
		// Shows the strip when neither companion is attached, or when the group list is collapsed
		// while the menu is showing.
		if(list == null && menu == null)
		{
			view.setVisibility(View.VISIBLE);
		}
		else if(list.isShow() == false && menu.isShow() == true)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hide()
	{
		view.setVisibility(View.GONE);
	}
}
