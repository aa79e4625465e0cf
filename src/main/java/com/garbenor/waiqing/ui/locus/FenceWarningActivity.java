/*
 * Lists fence warning records, one per user who left a fence, with pull-to-refresh loading. A row
 * can be swiped and deleted, or the title button clears the whole list; both push the same clear
 * event. Tapping a row opens that user's detail screen. The list refreshes itself when a
 * recent-chat event arrives for LocusManager's chat id. A successful detail load marks the
 * matching row as read in place.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.im.XMessage;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class FenceWarningActivity extends PullToRefreshActivity{

	private FenceWarningAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The right title button is the clear-list action handled in onTitleRightButtonClicked.
		addTextButtonInTitleRight(R.string.clear_list);
		
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyList, new SimpleGetListRunner(
				URLUtils.LocusOffDutyList, OffDutyRecord.class));
		// The clear runner sends the record id under "uid", the same key the records use as their
		// JSON id.
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyClear, new SimpleIdRunner(
				URLUtils.LocusOffDutyClear).setIdHttpKey("uid"));
		
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		
		// Chat events trigger a refresh, and detail-load events mark rows as read; both are
		// handled in onEventRunEnd.
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(URLUtils.LocusUserOffDutyDetail);
		
		// Both this plugin and the delete handler take mAdapter, so onCreateAdapter must already
		// have set it here.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode(URLUtils.LocusOffDutyList));
		
		// With an id the clear removes that one row; with no id (the clear-all button) the whole
		// adapter is emptied.
		registerActivityEventHandlerEx(URLUtils.LocusOffDutyClear, new DeleteItemActivityEventHandler(
				mAdapter).setDeleteAllWhenIdEmpty(true));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.fence_warning;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new FenceWarningAdapter();
		return new SwipAdapterWrapper(mAdapter).setSwipLayoutId(R.layout.swip_delete)
			.setSwipeLayoutUpdater(new SwipAdapterWrapper.DeleteSwipeLayoutCallback(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The swipe delete button carries its row's record as its tag; other tags are
					// ignored.
					Object obj = v.getTag();
					if(obj != null && obj instanceof OffDutyRecord){
						final OffDutyRecord od = (OffDutyRecord) obj;
						showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {
							
							@Override
							public void onPositiveButtonClicked(DialogInterface dialog) {
								// The delete removes one item because it pushes the clear event
								// with an id, unlike the clear-all button.
								pushEvent(URLUtils.LocusOffDutyClear, od.getId());
							}
						});
					}
				}
			}));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObj, View view) {
		super.onItemClick(parent, itemObj, view);
		if(itemObj instanceof OffDutyRecord){
			OffDutyRecord od = (OffDutyRecord) itemObj;
			// The id and name passed here become the uid and title of FenceWarningDetailActivity.
			SystemUtils.launchIDAndNameActivity(this, FenceWarningDetailActivity.class, od.getId(), od.uname);
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// After each refresh the unread state in LocusManager is cleared off the main thread.
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				LocusManager.getInstance().clearUnread();
			}
		});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HandleRecentChat){
			XMessage xm = event.findParam(XMessage.class);
			// Only messages from the locus recent-chat id reload this list.
			if(xm != null && xm.getUserId().equals(LocusManager.RecentChatId)){
				startRefresh();
			}
		}else if(event.isEventCode(URLUtils.LocusUserOffDutyDetail) && event.isSuccess()){
			// The detail request's param map holds the user id under "uid"; the matching row is
			// marked read locally without reloading.
			HashMap<String, String> param = event.findParam(HashMap.class);
			String id = param.get("uid");
			OffDutyRecord od = (OffDutyRecord) mAdapter.getItemById(id);
			if(od != null){
				od.read_status = true;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.clear_list_dialog_msg, new PositveButtonDialogClickListener() {
			
			@Override
			public void onPositiveButtonClicked(DialogInterface dialog) {
				// No id is passed, so the delete handler empties the whole list.
				pushEvent(URLUtils.LocusOffDutyClear);
			}
		});
	}
	
	/**
	 * The server's "uid" field becomes the record id, so one row stands for one user.
	 */
	@JsonImplementation(idJsonKey="uid")
	protected static class OffDutyRecord extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public String uname;
		public String fence_id;
		public String fence_name;
		public boolean read_status;
		public String avatar;
		public String dept_name;
		/**
		 * Multiplied by 1000 before the day checks, so it is kept in seconds.
		 */
		public long leave_ts;
		
		public OffDutyRecord(String id) {
			super(id);
		}
		
	}
	
	private class FenceWarningAdapter extends SetBaseAdapter<OffDutyRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			OffDutyRecord od = (OffDutyRecord) getItem(position);
			holder.setImage(R.id.ivAvatar, od.avatar, R.drawable.avatar_user);
			holder.setText(R.id.tvName, od.uname + "(" + od.dept_name + ")");
			holder.setText(R.id.tvInfo, getTimeShow(od.leave_ts) + "," +
					getString(R.string.locus_leave_fence) + ": " + od.fence_name);
			if(od.read_status){
				holder.setVisible(R.id.ivUnread, View.GONE);
			}else{
				holder.setVisible(R.id.ivUnread, View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Shows "today" or "yesterday" plus hour:minute for recent times, and a full date with
		 * time otherwise.
		 */
		private String getTimeShow(long time){
			String ret = "";
			if(DateUtils.isToday(time * 1000)){
				ret = WUtils.getString(R.string.today);
				ret += DateFormatUtils.format(time, DateFormatUtils.getHm());
			}else if(DateUtils.isYestoday(time * 1000)){
				ret = WUtils.getString(R.string.yesterday);
				ret += DateFormatUtils.format(time, DateFormatUtils.getHm());
			}else{
				ret = DateFormatUtils.format(time, DateFormatUtils.getBarsYMdHm());
			}
			
			return ret;
		}
	}
}
