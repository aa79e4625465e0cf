/*
 * Shows the progress of a download Event supplied by a DownloadProvider. onCreate fills in the
 * title, shows 0%, wires the buttons, makes the dialog non-cancelable, then starts the download
 * and registers an inner EventHandle for both progress and run end. Progress updates the bar and
 * text; run end closes the dialog. The cancel button cancels the event and records the
 * cancellation, while the background button only closes the dialog. dismiss detaches both
 * listeners.
 */
package com.garbenor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.OnEventProgressListener;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;

public class DownloadDialog extends Dialog {
	
	public interface DownloadProvider{
		public Event download();
		public String getTitle();
	}
	
	private DownloadProvider mDownloadProvider;
	private ProgressBar mProgressBar;
	private TextView mTextViewPb;
	private EventHandle mEventHandle;
	private Event mDownloadEvent;
	
	/**
	 * Read in onCreate, so setShowBackgroundRunBtn only has an effect before the dialog is first
	 * shown.
	 */
	private boolean mShowBackgroundRunBtn = true;
	/**
	 * Set only by the cancel button, so it tells a user cancel apart from a background close or a
	 * finished run.
	 */
	private boolean mIsCanceled;
	
	public DownloadDialog(Context context,DownloadProvider downloadProvider) {
		super(context);
		init(downloadProvider);
	}

	public DownloadDialog(Context context,DownloadProvider downloadProvider, int theme) {
		super(context, theme);
		init(downloadProvider);
	}
	
	private void init(DownloadProvider downloadProvider){
		mDownloadProvider = downloadProvider;
		// The layout is set in the constructor, so the findViewById calls in onCreate find their
		// views.
		setContentView(R.layout.xlibrary_update_dialog_download);
	}
	
	public DownloadDialog setShowBackgroundRunBtn(boolean show){
		mShowBackgroundRunBtn = show;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventHandle = new EventHandle();
		
		mProgressBar = findViewById(R.id.pb);
		mTextViewPb = findViewById(R.id.tvPb);
		((TextView) findViewById(R.id.tvTitle)).setText(mDownloadProvider.getTitle());
		
		mTextViewPb.setText(XApplication.getApplication().getString(R.string.update_progress, "0%"));
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidEventManager.getInstance().cancelEvent(mDownloadEvent);
				
				// Flag set before cancel(), so an OnCancelListener already sees isCanceled() as
				// true.
				mIsCanceled = true;
				
				cancel();
			}
		});
		if(mShowBackgroundRunBtn){
			findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only closes the dialog; the event is not cancelled, so the download keeps
					// running without this UI.
					cancel();
				}
			});
		}else{
			findViewById(R.id.btnBackground).setVisibility(View.GONE);
		}
		
		// Back and outside touches are ignored; only the buttons or the end of the run close the
		// dialog.
		setCancelable(false);
		
		mDownloadEvent = mDownloadProvider.download();
		
		// One handler is registered both as the event listener and as the progress listener.
		mDownloadEvent.addEventListener(mEventHandle);
		AndroidEventManager.getInstance().addEventProgressListener(mDownloadEvent, mEventHandle);
	}
	
	public boolean isCanceled(){
		return mIsCanceled;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// onEventRunEnd calls cancel(), which reaches here while mDownloadEvent is still set, so
		// the listeners are removed before the field is cleared.
		if(mDownloadEvent != null){
			mDownloadEvent.removeEventListener(mEventHandle);
			AndroidEventManager.getInstance().removeEventProgressListener(mDownloadEvent, mEventHandle);
		}
		
	}
	
	private class EventHandle implements EventManager.OnEventListener,OnEventProgressListener{
		
		@Override
		public void onEventProgress(Event event, int progress) {
			mProgressBar.setProgress(progress);
			// The value is shown with a percent sign, e.g. progress 42 becomes "42%" in the
			// update_progress string.
			mTextViewPb.setText(XApplication.getApplication().getString(R.string.update_progress, progress + "%"));
		}

		@Override
		public void onEventRunEnd(Event event) {
			// Any run end closes the dialog.
			cancel();
			mDownloadEvent = null;
		}
	}
}
