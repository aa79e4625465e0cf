/*
 * Forwards a message (extra "message") to a colleague picked from the user's own address book;
 * the screen closes with RESULT_OK once sent.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;

public class ForwardFromAdbActivity extends InternalAddressBooksActivity {

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.forward_choose_from_adb;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		XMessage msg = (XMessage) getIntent().getSerializableExtra("message");
		if (item instanceof BaseUser && msg != null) {
			XMessage copy = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), msg.getType());
			copy.setContent(msg.getContent());
			copy.setUrl(msg.getUrl());
			copy.setFromSelf(true);
			copy.setUserId(IMKernel.getLocalUser());
			copy.setSendTime(XApplication.getFixSystemTime());
			ChatMessagePlugin.send(((BaseUser) item).getId(), false, copy);
			mToastManager.show(R.string.forward_success);
			setResult(RESULT_OK);
			finish();
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}
}
