/*
 * Forwards a message (extra "message", an XMessage) to a chat the user picks: the groups and
 * friends of the roster. The copy is sent through the IM connection; the screen then closes
 * with RESULT_OK.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.im.ui.IMGlobalSetting;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected ListView mListView;
	protected NameRowAdapter<NameObject> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = findViewById(R.id.lv);
		mListView.setAdapter(onCreateAdapter());
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mTitleTextStringId = R.string.forward;
	}

	/** Makes mAdapter (the chats to forward to) and returns the list's adapter. */
	public ListAdapter onCreateAdapter() {
		mAdapter = new NameRowAdapter<NameObject>(this) {
			@Override
			protected void onUpdateView(Holder holder, NameObject item, int position) {
				holder.mTextViewName.setText(item.getName());
			}
		};
		List<NameObject> chats = new ArrayList<NameObject>();
		chats.addAll(RosterServicePlugin.getInterface().getGroups());
		chats.addAll(RosterServicePlugin.getInterface().getFriends());
		mAdapter.replaceAll(chats);
		return mAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		XMessage msg = (XMessage) getIntent().getSerializableExtra("message");
		if (item instanceof NameObject && msg != null) {
			NameObject target = (NameObject) item;
			XMessage copy = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), msg.getType());
			copy.setContent(msg.getContent());
			copy.setUrl(msg.getUrl());
			copy.setFromSelf(true);
			copy.setUserId(IMKernel.getLocalUser());
			copy.setSendTime(XApplication.getFixSystemTime());
			ChatMessagePlugin.send(target.getId(), target instanceof IMGroup, copy);
			mToastManager.show(R.string.forward_success);
			setResult(RESULT_OK);
			finish();
		}
	}
}
