/*
 * Pull-to-refresh list of broadcast voice records. It registers a list runner and a download
 * runner with the global event manager, fills the adapter from refresh and load-more results, and
 * plays records through the shared voice processor. Tapping a record stops, plays or downloads it,
 * and a finished download plays at once if nothing else is playing. Every change in play state and
 * every download end calls notifyDataSetChanged, so rows redraw their progress, playing and unread
 * icons.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Activity_BroadCastRecord extends PullToRefreshActivity{
	
	/**
	 * Assigned in onCreateAdapter. Every voice and event callback below uses it to redraw rows.
	 */
	BroadCastRecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The download code is also listened to here, so that onEventRunEnd receives download
		// completions.
		AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.BroadCastList, new ExSimpleGetListRunner(DuijiangURLUtils.BroadCastList, BroadCastRecord.class));
		AndroidEventManager.getInstance().registerEventRunner("DownBroadCastRecord", new DownBroadCastRecord());
		onInitialVoicePlayer();
		AndroidEventManager.getInstance().addEventListener("DownBroadCastRecord", this);
		setNoResultTextId(R.string.duijiang_broadcast_record_no);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback and releases the shared processor, so audio does not continue after
		// the list is gone.
		onReleaseVoicePlayer();
	}
	
	protected void onInitialVoicePlayer(){
		VoicePlayProcessor.getInstance().initial();
		VoicePlayProcessor.getInstance().addVoicePlayListener(new VoicePlayer.OnVoicePlayListener() {
			
			@Override
			public void onVoicePlayStoped(VoicePath vp) {
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onVoicePlayStarted(VoicePath vp) {
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onVoicePlayErrored(VoicePath vp) {
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onVoicePlayCompletioned(VoicePath vp) {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	protected void onReleaseVoicePlayer(){
		VoicePlayProcessor.getInstance().stop();
		VoicePlayProcessor.getInstance().release();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = R.string.duijiang_broadcast_record;
		baseAttribute.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new BroadCastRecordAdapter();
		return adapter;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		// Refresh and load-more push the same list code with no parameters. Refresh results
		// replace the rows in onRefreshEventEnd, and load-more results are appended in
		// onBottomLoadEventEnd.
		pushEventRefresh(DuijiangURLUtils.BroadCastList, new Object[0]);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		pushEventLoad(DuijiangURLUtils.BroadCastList, new Object[0]);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		List<BroadCastRecord> list = event.findReturnParam(List.class);
		adapter.replaceAll(list);
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		List<BroadCastRecord> list = event.findReturnParam(List.class);
		adapter.addAll(list);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof BroadCastRecord){
			BroadCastRecord brc = (BroadCastRecord) item;
			// A tap has three outcomes. A playing record is stopped. A downloaded record is
			// played. A record that is neither downloaded nor downloading stops current playback,
			// is marked as downloading so its row shows the progress bar, and starts a download. A
			// tap on a record that is already downloading only triggers the redraw.
			if(VoicePlayProcessor.getInstance().isPlaying(brc)){
				VoicePlayProcessor.getInstance().stop();
			}else if(brc.isDowned()){
				VoicePlayProcessor.getInstance().play(brc);
			}else if(!brc.isDownloading()){
				VoicePlayProcessor.getInstance().stop();
				// The flag is set before the event runs, so a second tap before completion falls
				// through every branch and does nothing. The runner clears it.
				brc.dowing = true;
				AndroidEventManager.getInstance().pushEvent("DownBroadCastRecord", brc);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("DownBroadCastRecord")){
			BroadCastRecord brc = event.findParam(BroadCastRecord.class);
			if(brc.isDowned() && !VoicePlayProcessor.getInstance().isPlaying()){//当前没有播放时才自动播放
				VoicePlayProcessor.getInstance().play(brc);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private static class DownBroadCastRecord extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			 BroadCastRecord brc = event.findParam(BroadCastRecord.class);
			 EventDelegateCanceller canceller = new EventDelegateCanceller(event);
			 // Downloads the record's url to its voice file path, with cancellation and progress
			 // tied to the outer event, and waits for the result.
			 Event eventHttp = mEventManager.runEventEx(EventCode.HTTP_Download, canceller,new EventProgressDelegate(event), brc.url,brc.getVoiceFilePath());
			 if(eventHttp.isSuccess()){
				 // Called to refresh the record's cached downed flag from the file now on disk;
				 // the return value is not needed.
				 brc.isDowned();
			 }
			 // The flag is cleared whether or not the download worked, so a failed record can be
			 // tapped again. The HTTP result is copied onto the outer event.
			 brc.dowing = false;
			 event.setSuccess(eventHttp.isSuccess());
		}
	}
	
	
	private static class ExSimpleGetListRunner extends SimpleGetListRunner{

		public ExSimpleGetListRunner(String url, Class<?> itemclass) {
			super(url, itemclass);
		}
		
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jsonObj)
				throws Exception {
			// After the base parse, the returned list is filtered in place, so the adapter never
			// receives a record without a url or with a duration of zero or less.
			boolean pase = super.onHandleReturnParam(event, jsonObj);
			List<BroadCastRecord> brcs = event.findReturnParam(List.class);
			Iterator<BroadCastRecord> it = brcs.iterator();
			BroadCastRecord brc;
			while(it.hasNext()){
				brc = it.next();
				if(TextUtils.isEmpty(brc.url) || brc.time <= 0){//再次处理服务器返回数据时有部分字段没有值的问题
					it.remove();
				}
			}
			return pase;
		}
	}

}
