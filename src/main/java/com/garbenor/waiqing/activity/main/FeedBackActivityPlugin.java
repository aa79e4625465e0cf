/*
 * Adds a suggestion-feedback entry to a settings-style list and keeps its unread marker current.
 * The entry is added to the adapter as soon as the plugin is constructed. Once attached, the
 * plugin refreshes the marker after the activity's post-create step and whenever a Notify_Feedback
 * event ends successfully. A click on the entry opens a chat with "support".
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

public class FeedBackActivityPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.ActivityEventHandler
	,OnItemClickPlugin{
	
	private SetBaseAdapter<InfoItem> mAdapter;
	
	public FeedBackActivityPlugin(SetBaseAdapter<InfoItem> adapter){
		this(adapter,true);
	}
	
	public FeedBackActivityPlugin(SetBaseAdapter<InfoItem> adapter,boolean isShowIcon){
		// With isShowIcon false the icon id is 0, so the entry has no icon.
		adapter.addItem(InfoItem.build(R.string.suggestion_feedback)
				.nameIcon(isShowIcon ? R.drawable.setting_icon_feedback : 0));
		mAdapter = adapter;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_Feedback, this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		updateFeedbackUnread();
	}

	@Override
	public boolean onItemClicked(AdapterView<?> listView, Object itemObj, View view) {
		if(itemObj instanceof InfoItem && ((InfoItem)itemObj).equalTextId(R.string.suggestion_feedback)){
			ActivityType.launchChatActivity(mActivity, 
					1, "support", 
					WUtils.getString(R.string.suggestion_feedback));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the stored tip on a background thread and then updates the list on the UI thread. The
	 * entry counts as unread whenever a "feedback_msg" tip exists.
	 */
	public void updateFeedbackUnread(){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				TipItem tipitem = TipItem.read("feedback_msg");
				final boolean isUnread = tipitem != null;
				
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						// The entry is looked up by its display string, so this relies on the
						// item's id being that same text.
						InfoItem infoitem = (InfoItem)mAdapter.getItemById(WUtils.getString(R.string.suggestion_feedback));
						if(infoitem != null){
							infoitem.isRefresh(isUnread);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == WQEventCode.Notify_Feedback){
			if(event.isSuccess()){
				updateFeedbackUnread();
			}
		}
		
	}
	
	
}
