/*
 * Plays a video in a VideoView with a seek bar, a play/pause button, time labels and a buffering
 * spinner, attached to an activity as a plugin. play sets the source and calls start, which posts
 * a self-repeating runnable that refreshes position, buffer and time text about once a second;
 * pause and completion remove it. MediaPlayer callbacks for prepare, info, completion and error
 * set the seek range and total time, toggle the spinner, or close the activity. A touch toggle
 * shows or hides the bottom control bar, and resetBottomAnima hides it after five seconds. All
 * view fields are set only in onAttachView, so it must run before the other methods.
 */
package com.garbenor.gallery;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.gallery.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class SimpleVideoActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements SeekBar.OnSeekBarChangeListener,MediaPlayer.OnPreparedListener,android.media.MediaPlayer.OnInfoListener,
    View.OnClickListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,GestureDetectorActivityPlugin.OnTounchToggleListener{

	/**
	 * Fired after play, start, pause and completion; each call is skipped when no listener is set.
	 */
	public interface OnVideoStatusListener{
		public void onPlay(SimpleVideoActivityPlugin player);
		public void onStart(SimpleVideoActivityPlugin player);
		public void onPause(SimpleVideoActivityPlugin player);
		public void onCompletion(SimpleVideoActivityPlugin player);
	}
	
	/**
	 * Receives the bottom bar visibility as it stands after a touch toggle.
	 */
	public interface OnToggleShownListener{
		public void onToggleShown(boolean shown);
	}
	
    protected VideoView mVideoView;
    protected SeekBar mSeekBar;
    protected ProgressBar mProgressBar;
    protected TextView mTvCurrentTime,mTvTotleTime;
    protected ImageView mPlayBtn;
    protected View mLayoutBottom;
    
    String mPath;
    /**
     * Milliseconds, refreshed by updateUI; onResume seeks back to it only when it is positive.
     */
    protected int mCurrentPosition;
    /**
     * Set true by pause and false by start.
     */
    protected boolean mIsPause;
    boolean mIsAnimating;
	
    OnVideoStatusListener mOnVideoStatusListener;
    OnToggleShownListener mOnToggleShownListener;
    
    /**
     * Returns this so the setters can be chained.
     */
    public SimpleVideoActivityPlugin setOnVideoStatusListener(
			OnVideoStatusListener onVideoStatusListener) {
		this.mOnVideoStatusListener = onVideoStatusListener;
		return this;
	}

	public SimpleVideoActivityPlugin setOnToggleShownListener(
			OnToggleShownListener onToggleShownListener) {
		this.mOnToggleShownListener = onToggleShownListener;
		return this;
	}

	@Override
    protected void onAttachActivity(BaseActivity act) {
        super.onAttachActivity(act);
        
        // Views are wired only when the activity layout contains layoutVideo; otherwise a caller
        // can pass its own view to onAttachView.
        View view = act.findViewById(R.id.layoutVideo);
        
        if(view != null){
            onAttachView(view);
        }
    }
	
	public void onAttachView(View view){
		mVideoView = view.findViewById(R.id.videoView);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mSeekBar = view.findViewById(R.id.sb);
        mSeekBar.setOnSeekBarChangeListener(this);
        mProgressBar = view.findViewById(R.id.pb);
        mTvCurrentTime = view.findViewById(R.id.tvCurrentTime);
        mTvTotleTime = view.findViewById(R.id.tvTotleTime);
        mPlayBtn = view.findViewById(R.id.btnPlay);
        mPlayBtn.setOnClickListener(this);
        mLayoutBottom = view.findViewById(R.id.layoutBottom);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Puts the seek bar and the player back at the position updateUI last saved; a position of
        // 0 skips the seek.
        mVideoView.resume();
        
        if(mCurrentPosition > 0){
            mSeekBar.setProgress(mCurrentPosition);
            mVideoView.seekTo(mCurrentPosition);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }
    
    public void interruptBottomAnima(){
        // Cancels a pending auto-hide so the bar stays up while the user drags the seek bar.
        mLayoutBottom.removeCallbacks(bottom);
    }
    
    public void resetBottomAnima(){
        mLayoutBottom.removeCallbacks(bottom);
        // Removing before posting leaves at most one pending hide, so the bar hides 5000 ms after
        // the last call.
        mLayoutBottom.postDelayed(bottom, 5000);
    }
    
    /**
     * Only this overload records mPath; the Uri overload leaves it unchanged.
     */
    public void play(String url){
    	mPath = url;
    	mVideoView.setVideoPath(url);
    	start();
    	if(mOnVideoStatusListener != null){
    		mOnVideoStatusListener.onPlay(this);
    	}
    }
    
    public void play(Uri url){
    	mVideoView.setVideoURI(url);
    	start();
    	if(mOnVideoStatusListener != null){
    		mOnVideoStatusListener.onPlay(this);
    	}
    }
    
    public void start(){
    	mVideoView.start();
    	
    	mPlayBtn.setImageResource(R.drawable.video_pause);
        // Removing first keeps repeated start calls from stacking several refresh loops.
        mSeekBar.removeCallbacks(mTimeRunnable);
        mSeekBar.post(mTimeRunnable);
        if(mOnVideoStatusListener != null){
    		mOnVideoStatusListener.onStart(this);
    	}
        // Set after the listener runs, so onStart still sees the previous mIsPause value.
        mIsPause = false;
    }
    
    public void pause(){
    	mVideoView.pause();
    	mPlayBtn.setImageResource(R.drawable.video_play_play);
    	mSeekBar.removeCallbacks(mTimeRunnable);
        if(mOnVideoStatusListener != null){
    		mOnVideoStatusListener.onPause(this);
    	}
        mIsPause = true;
    }
    
    /**
     * 更新进度条和当前播放时间
     */
    public void updateUI() {
        mCurrentPosition = mVideoView.getCurrentPosition(); //得到当前播放位置
        int duration = mVideoView.getDuration() ; //得到总时长（毫秒）
        int percent = mVideoView.getBufferPercentage() ; // 获取视频缓冲百分比
        
        mTvCurrentTime.setText(formatTime(mVideoView.getCurrentPosition()));
        
        // Converts the buffer percentage into milliseconds to match the seek bar max set in
        // onPrepared; for example, 40 percent of 90000 ms gives 36000.
        mSeekBar.setSecondaryProgress(percent*duration/100); // 缓冲视频
        mSeekBar.setProgress(mCurrentPosition); // 设置视频进度
    }

    @Override
    public void onClick(View v) {
        // Toggles on the player's own state rather than on mIsPause.
        if(v == mPlayBtn ){
            if(isPlaying()){
                pause();
            }else{
            	start();
            }
        }
    }
    
    public boolean isPlaying(){
        return mVideoView.isPlaying();
    }
    
    /**
     * The hour field is the literal "00" and the zone is UTC, so a millisecond count formats as
     * elapsed minutes and seconds; for example, 125000 gives "00:02:05".
     */
    public static final SimpleDateFormat mFormat = new SimpleDateFormat("00:mm:ss");
    
    // durations are formatted as elapsed time, independent of the device time zone
    static {
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    public static String formatTime(long time){
        // Zero or negative input, such as the -1 VideoView reports before it is prepared, prints
        // all zeros.
        if(time <= 0){
            return "00:00:00";
        }
        long seconds = time / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
    
    /**
     * Reuses the first plugin of this type already registered, else registers a new one; that new
     * one gets views only if onAttachActivity finds layoutVideo.
     */
    public static void launch(BaseActivity activity,String path){
    	Iterator iterator = activity.getPlugins(SimpleVideoActivityPlugin.class).iterator();
    	if(iterator.hasNext()){
    		((SimpleVideoActivityPlugin) iterator.next()).play(path);
    		return;
    	}
    	SimpleVideoActivityPlugin plugin = new SimpleVideoActivityPlugin();
    	activity.registerPlugin(plugin);
    	plugin.play(path);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	    // Only user drags seek, so the setProgress calls in updateUI don't loop back into seekTo.
	    if(fromUser){
            mVideoView.seekTo(progress);
        }
	}
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        interruptBottomAnima();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        resetBottomAnima();
    }
	
    @Override
    public void onPrepared(MediaPlayer mp) {
    	// Sets the seek bar max to the duration in ms so progress values equal playback positions,
    	// hides the spinner and starts the refresh loop.
    	mVideoView.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
                final int duration = mVideoView.getDuration();
                mTvTotleTime.setText(formatTime(duration));
                mSeekBar.setMax(duration);
                mSeekBar.post(mTimeRunnable);
			}
		});
        // Registered only once prepared, so later buffering start/end events drive the spinner.
        mp.setOnInfoListener(this);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.w("onInfo", "info:what="+what+"...extra="+extra);
        switch (what) {
        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
            mProgressBar.setVisibility(View.VISIBLE);
            break;
        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
            mProgressBar.setVisibility(View.GONE);
            break;
        }
        // False reports the info as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the loop, then refreshes once more a second later and pins the bar at max, so it
        // ends full even if the last position read is short of the duration.
        mSeekBar.removeCallbacks(mTimeRunnable);
        mSeekBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateUI();
                mSeekBar.setProgress(mSeekBar.getMax());
			}
		}, 1000);
        if(mOnVideoStatusListener != null){
    		mOnVideoStatusListener.onCompletion(this);
    	}
    }
    
    /**
     * Posted by resetBottomAnima to auto-hide the bar.
     */
    protected Runnable bottom = new Runnable() {
        @Override
        public void run() {
            hideBottom();
        }
    };
    
    public void showBottom(){
    	mLayoutBottom.setVisibility(View.VISIBLE);
    	// Showing or hiding by hand also cancels any pending auto-hide.
    	mLayoutBottom.removeCallbacks(bottom);
    }
    
    public void hideBottom(){
    	mLayoutBottom.setVisibility(View.GONE);
    	mLayoutBottom.removeCallbacks(bottom);
    }
    
    public boolean isBottomShown(){
    	// isShown is also false when an ancestor is hidden, in which case a toggle calls
    	// showBottom.
    	return mLayoutBottom.isShown();
    }
    
    private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			updateUI();
			// Reposts itself, so the loop ends only through removeCallbacks in start, pause or
			// onCompletion.
			mSeekBar.postDelayed(this, 999);
		}
	};
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mActivity.showYesNoDialog(R.string.sure, 0, R.string.gallery_video_error, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
			}
		});
		// Returning true marks the error handled, so the completion listener is not also called.
		return true;
	}

	@Override
	public void onTounchToggle(boolean showIfHidden) {
		if(isBottomShown()){
    		hideBottom();
    	}else{
    		showBottom();
    	}
    	// The listener receives the visibility after the toggle.
    	if(mOnToggleShownListener != null){
    		mOnToggleShownListener.onToggleShown(isBottomShown());
    	}
	}
}
