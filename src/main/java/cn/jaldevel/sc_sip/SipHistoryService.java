/*
 * Records a call event as a row in the call-history content provider, filling type, status, remote
 * and time columns from a SipHistoryEvent. Before inserting, it reads the newest existing row for
 * the same display name to derive running_num, which groups consecutive rows that share the same
 * missed or not-missed outcome.
 */
package cn.jaldevel.sc_sip;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jaldevel.sc_sip.storage.SipContentProvider;

public class SipHistoryService {
	private static final String TAG = SipHistoryService.class.getCanonicalName();
	
	boolean enabled = true;
	private SipContext sipContext;
	
	public SipHistoryService(SipContext sc) {
		this.sipContext = sc;
	}
	public void addEvent(SipHistoryEvent callEvent) {
		if(callEvent == null) {
			return;
		}
		if(enabled == false) {
			return;
		}
		ContentValues values = new ContentValues();
		if(callEvent.getMediaType() != null) {
			values.put("type", callEvent.getMediaType().toString());
		}
		if(callEvent.getStatus() != null) {
			values.put("status", callEvent.getStatus().toString());
		}
		if(callEvent.getRemoteParty() != null) {
			values.put("remote_id", callEvent.getRemoteParty());
			values.put("remote", callEvent.getDisplayName());
		}
		values.put("start", callEvent.getStartTime());
		values.put("end", callEvent.getEndTime());
		values.put("running_num", 0);
		Cursor c = null;
		try {
			// Sorting by start descending makes moveToFirst land on the newest row for this
			// display name.
			c = this.sipContext.getCallHistoryManager().query(null, "remote=?", new String[] {callEvent.getDisplayName()}, "start DESC");
			if(c.moveToFirst()) {
				String lastRemoteDisplayName = c.getString(c.getColumnIndex("remote"));
				long lastRunningNum = c.getLong(c.getColumnIndex("running_num"));
				String lastStatus = c.getString(c.getColumnIndex("status"));
				SipHistoryEvent.StatusType lastStatusType = SipHistoryEvent.StatusType.Missed;
				try {
					lastStatusType = SipHistoryEvent.StatusType.valueOf(lastStatus);
				}catch (Exception e) {}
				// A switch between Missed and any other status starts a new group, and an
				// unparseable stored status counts as Missed; for example a last row with
				// running_num 3 and status Missed followed by a non-missed event stores 4, while
				// another Missed event stores 3 again.
				if(!lastRemoteDisplayName.equals(callEvent.getDisplayName()) || (lastStatusType == SipHistoryEvent.StatusType.Missed && callEvent.getStatus() != SipHistoryEvent.StatusType.Missed) || (lastStatusType != SipHistoryEvent.StatusType.Missed && callEvent.getStatus() == SipHistoryEvent.StatusType.Missed) ) {
					values.put("running_num", lastRunningNum+1);
				}else {
					values.put("running_num", lastRunningNum);
				}
			}
		}catch(Exception e) {
			// Lookup failures are only logged; the insert below still runs with running_num 0.
			e.printStackTrace();
		}finally {
			if (c != null) {
				try {
					c.close();
				}catch(Exception e) {}
			}
		}
		this.sipContext.getSipContentProvider().insert(SipContentProvider.URI_CALLS, values);
	}

}
