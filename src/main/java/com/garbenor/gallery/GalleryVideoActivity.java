/*
 * Plays one video full screen and shows its capture time in a title bar that slides with the
 * system UI. The path comes from the data_path extra, or else from the intent URI. Playback is
 * handed to SimpleVideoActivityPlugin, whose toggle and completion callbacks show the title or
 * close the screen. The delete button returns RESULT_OK with an empty intent and leaves the actual
 * removal to the caller.
 */
package com.garbenor.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.gallery.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.core.BaseActivity;
import com.garbenor.gallery.video.VideoSensorActivityPlugin;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.utils.GalleryUtils;
import com.garbenor.utils.ViewUtils;

import java.io.File;

public class GalleryVideoActivity extends BaseActivity implements 
									 SimpleVideoActivityPlugin.OnVideoStatusListener,View.OnClickListener,View.OnSystemUiVisibilityChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// data_path wins over the intent URI. With neither, the screen finishes at once, before
		// any view or plugin is set up.
		String path = getIntent().getStringExtra("data_path");
		if (path == null){
			Uri uri = getIntent().getData();
			if (uri != null){
				path = uri.getPath();
			}
		}
		if (path == null){
			finish();
			return;
		}
		
		ViewUtils.setTranslucentStatus(this);
		ViewUtils.setSystemUiVisibility(this, View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
		registerPlugin(new GestureDetectorActivityPlugin());
		SimpleVideoActivityPlugin playPlugin = new SimpleVideoActivityPlugin().setOnVideoStatusListener(this);
		registerPlugin(playPlugin);
		registerPlugin(new VideoSensorActivityPlugin());
		
		// Playback prefers the URI over the path even when both exist. So path is used for playing
		// only when no URI came in, and otherwise just for the file date fallback below.
		Uri uri = getIntent().getData();
		if (uri != null){
			playPlugin.play(uri);
		}else{
			playPlugin.play(path);
		}
		
		final View layoutTitle = findViewById(R.id.layoutTitle);
		TextView tvTitle = findViewById(R.id.tvTitle);
		TextView tvSubTitle = findViewById(R.id.tvSubTitle);
		findViewById(R.id.btnBack).setOnClickListener(this);
		View btnRight = findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		ViewUtils.setViewVisiable(btnRight, canDelete());
		
		// date_taken is divided by 1000 into seconds. If it is missing or under 1000, the file's
		// last-modified time is used instead, and a missing file gives 0 there too.
		long mediaDate = getIntent().getLongExtra("date_taken", 0) / 1000;
		if (mediaDate == 0){
			mediaDate  = new File(path).lastModified() / 1000;
		}
		String strTitle = DateFormatUtils.format(mediaDate, DateFormatUtils.getHm());
		String subTitle = GalleryUtils.formatYMdHm(mediaDate);
		tvTitle.setText(strTitle);
		tvSubTitle.setText(subTitle);
		
		playPlugin.setOnToggleShownListener(new SimpleVideoActivityPlugin.OnToggleShownListener() {
			
			@Override
			public void onToggleShown(boolean show) {
				ViewUtils.setViewVisiable(layoutTitle, show);
				ViewUtils.setSystemUiVisibility(GalleryVideoActivity.this, View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		});
	}
	
	public boolean isSystemUiVisible(){
		// This compares against the whole flag value, so any set flag, not just fullscreen, counts
		// as not visible.
		return getWindow().getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.gallery_activity_video;
	}
	
	@Override
	protected void onDestroy() {
		// Passing a nonzero value takes the else branch below, which animates the title back to
		// offset 0.
		onSystemUiVisibilityChange(8);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.btnRight) {
			showYesNoDialog(R.string.delete, R.string.cancel, R.string.gallery_delete_media_tip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE){
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}).setCanceledOnTouchOutside(false);
		}
	}
	
	public boolean canDelete(){
		return getIntent().getBooleanExtra("can_delete", true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart(SimpleVideoActivityPlugin plugin) {
	}

	@Override
	public void onPause(SimpleVideoActivityPlugin plugin) {
	}

	@Override
	public void onPlay(SimpleVideoActivityPlugin plugin) {
	}

	@Override
	public void onCompletion(SimpleVideoActivityPlugin plugin) {
		finish();
	}
	
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		View layoutTitle = findViewById(R.id.layoutTitle);
		if (visibility == 0){
			// A value of 0 means the system bars are showing, so the title is pushed down by the
			// status bar height. Any other value slides it back up, each way over 200 ms.
			ObjectAnimator anim = ObjectAnimator.ofFloat(layoutTitle, "translationY", new float[]{0f,ViewUtils.getStatusBarHeight()});
			anim.setDuration(200);
			anim.start();
		}else{
			ObjectAnimator anim = ObjectAnimator.ofFloat(layoutTitle, "translationY", new float[]{ViewUtils.getStatusBarHeight(),0f});
			anim.setDuration(200);
			anim.start();
		}
	}
	
}
