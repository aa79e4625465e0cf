/*
 * The recent-chat list: each row shows the chat's name, last text and unread count. A tap first
 * asks the RecentChatLaunchPlugin managers (module feeds open their own screens), else opens the
 * chat screen registered for the row's type; its unread count is cleared. The list follows every
 * HandleRecentChat event and change of the group chats (their names), and is reread on resume.
 */
package com.garbenor.im.recentchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.simpleimpl.NameRowAdapter;

public class RecentChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected ListView mListView;
	protected NameRowAdapter<RecentChat> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = findViewById(R.id.lv);
		mAdapter = new NameRowAdapter<RecentChat>(this) {
			@Override
			protected void onUpdateView(Holder holder, RecentChat item, int position) {
				String name = TextUtils.isEmpty(item.getName()) ? item.getId() : item.getName();
				StringBuilder sb = new StringBuilder(name);
				if (item.getUnreadMessageCount() > 0) {
					sb.append(" (").append(item.getUnreadMessageCount()).append(')');
				}
				if (!TextUtils.isEmpty(item.getContent())) {
					sb.append('\n').append(item.getContent());
				}
				holder.mTextViewName.setText(sb);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mTitleTextStringId = R.string.recentchat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.replaceAll(RecentChatManager.getInstance().getRecentChats());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.HandleRecentChat || event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged) {
			mAdapter.replaceAll(RecentChatManager.getInstance().getRecentChats());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof RecentChat)) {
			return;
		}
		RecentChat rc = (RecentChat) item;
		RecentChatManager.getInstance().clearUnreadMessageCount(rc.getId());
		for (RecentChatLaunchPlugin p : XApplication.getManagers(RecentChatLaunchPlugin.class)) {
			if (p.onLaunchRecentChat(this, rc)) {
				return;
			}
		}
		com.garbenor.im.ui.ActivityType.launchChatActivity(this, rc.getActivityType(), rc.getId(),
				TextUtils.isEmpty(rc.getName()) ? rc.getId() : rc.getName());
	}
}
