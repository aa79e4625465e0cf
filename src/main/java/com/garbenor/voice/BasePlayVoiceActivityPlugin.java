/*
 * Binds voice-message views to the shared VoicePlayer. updateUI methods set a view's icon state
 * and duration. A click plays a local file, or downloads the URL into its cache path and then
 * plays it. Player and download callbacks push state back to every view bound to the same URL.
 * Three maps are shared: URL to downloaded file, view holder to bound URL or path, and played
 * flags backed by the "VoicePlayed" table. Subclasses supply the visual states. The player is
 * initialised on attach, stopped on pause and released on destroy.
 */
package com.garbenor.voice;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePlayVoiceActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements View.OnClickListener,EventManager.OnEventListener,VoicePlayer.OnVoicePlayListener{

	/**
	 * Filled only when a download finishes or a cached file is found on click, so an entry means
	 * the voice can play at once.
	 */
	private HashMap<String, SimpleVoicePath> mMapUrlToPath = new HashMap<String, SimpleVoicePath>();
	/**
	 * Keyed by holder, so a reused view rebinding to another URL overwrites its old entry.
	 */
	private HashMap<ViewHolder, String> mMapHolderToUrl = new HashMap<ViewHolder, String>();
	private HashMap<String, Boolean> mCachePlayed = new HashMap<String, Boolean>();
	
	/**
	 * True only while an updateUI method runs, so subclass code can tell a rebind from a user or
	 * player event.
	 */
	private boolean mIsFromUpdate;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		VoicePlayer.getInstance().initial();
		VoicePlayer.getInstance().addVoicePlayListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoicePlayer.getInstance().removeVoicePlayListener(this);
		VoicePlayer.getInstance().release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VoicePlayer.getInstance().stop();
	}
	
	/**
	 * 自动判断播放路劲，调用updateUIFilePath或者updateUIHttpPath
	 */
	public void updateUI(View view,String path,int time){
		// An existing local file uses file mode; anything else, including an empty path, goes to
		// URL mode.
		if(FileHelper.isFileExists(path)){
			updateUIFilePath(view, path);
		}else{
			updateUIHttpPath(view, path, time);
		}
	}
	
	/**
	 * 按Url更新语音控件的显示状态
	 */
	public void updateUIHttpPath(View view,String url,int time){
		mIsFromUpdate = true;
		// An empty URL hides the view and unbinds its holder, so later callbacks no longer touch
		// it.
		if(TextUtils.isEmpty(url)){
			view.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			view.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(view,url);
			mMapHolderToUrl.put(holder, url);
			SimpleVoicePath path = mMapUrlToPath.get(url);
			// Not yet downloaded: the state is chosen in order downloading, played, then unplayed.
			if(path == null){
				if(isDownloading(url)){
					setDownloadingState(holder);
				}else if(isPlayed(url)){
					setPlayedState(holder);
				}else{
					setUnPlayState(holder);
				}
			}else{
				if(VoicePlayer.getInstance().isPlaying(path)){
					setPlayingState(holder);
				}else{
					if(isPlayed(path.mHttpPath)){
						setPlayedState(holder);
					}else{
						setUnPlayState(holder);
					}
				}
			}
			showSeconds(holder.mTextViewVoice, time);
		}
		mIsFromUpdate = false;
	}
	
	public boolean isPlayed(String url){
		Boolean b = mCachePlayed.get(url);
		if(b == null){
			// A cache miss reads the database, but the result is not stored in the cache, so each
			// miss reads again.
			b = XDB.getInstance().readById("VoicePlayed", url, true) != null;
		}
		return b;
	}
	
	public void updateUIFilePath(View view,String path){
		mIsFromUpdate = true;
		if(TextUtils.isEmpty(path)){
			view.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			view.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(view,path);
			mMapHolderToUrl.put(holder, path);
			// A fresh SimpleVoicePath can be compared because equality uses only the file path.
			if(VoicePlayer.getInstance().isPlaying(new SimpleVoicePath(path, path))){
				setPlayingState(holder);
			}else{
				// Local files never show the unplayed state.
				setPlayedState(holder);
			}
			// The parsed duration in milliseconds is truncated to whole seconds, so 2500 becomes
			// 2.
			showSeconds(holder.mTextViewVoice, (int)AmrParse.parseDuration(path)/1000);
		}
		mIsFromUpdate = false;
	}
	
	/**
	 * Reuses the holder stored in the view tag; only the first bind creates one and registers the
	 * click listener.
	 */
	protected ViewHolder getViewHolder(View view,String mVoicePath) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder == null){
			holder = onCreateViewHolder(view,mVoicePath);
			view.setTag(holder);
		}else{
			holder.mVoicePath = mVoicePath;
		}
		return holder;
	}
	
	public abstract void showSeconds(TextView tvSecond,int time);
	public abstract void setPlayingState(ViewHolder holder);
	public abstract void setDownloadingState(ViewHolder holder);
	public abstract void setUnPlayState(ViewHolder holder);
	public abstract void setPlayedState(ViewHolder holder);
	
	/**
	 * Expects the view to contain ivVoice, tvVoice and pbVoice children.
	 */
	public ViewHolder onCreateViewHolder(View view,String voicePath){
		ViewHolder holder = new ViewHolder(voicePath);
		holder.mImageViewVoice = (ImageView) view.findViewById(R.id.ivVoice);
		holder.mTextViewVoice = (TextView) view.findViewById(R.id.tvVoice);
		holder.mViewDownloading = view.findViewById(R.id.pbVoice);
		view.setOnClickListener(this);
		return holder;
	}
	
	public boolean isFromUpdate(){
		return mIsFromUpdate;
	}
	
	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// Treated as local only if it does not start with "http" and the file exists; everything
		// else is handled as a URL.
		if(!holder.mVoicePath.startsWith("http") && FileHelper.isFileExists(holder.mVoicePath)){
			String path = holder.mVoicePath;
			SimpleVoicePath vPath = new SimpleVoicePath(path, path);
			togglePlayPath(vPath);
		}else{
			String url = holder.mVoicePath;
			SimpleVoicePath vPath = mMapUrlToPath.get(url);
			if(vPath == null){
				// While the same download is running, a click does nothing.
				if(!isDownloading(url)){
					String path = FilePaths.getUrlFileCachePath(url);
					if(FileHelper.isFileExists(path) == false){
						// The url and path pair here must match the one isDownloading builds, so
						// the running event can be found again.
						AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, this, new Object[]{url,path});
						setDownloadingState(holder);
					}else{
						vPath = new SimpleVoicePath(url, path);
						mMapUrlToPath.put(url, vPath);
						togglePlayPath(vPath);
					}
				}
			}else{
				togglePlayPath(vPath);
			}
		}
	}
	
	public void togglePlayPath(SimpleVoicePath vPath){
		if(VoicePlayer.getInstance().isPlaying(vPath)){
			stopPlay();
		}else{
			VoicePlayer.getInstance().play(vPath);
		}
	}
	
	public void stopPlay(){
		VoicePlayer.getInstance().stop();
	}

	public boolean isDownloading(String url ){
		return AndroidEventManager.getInstance().isEventRunning(EventCode.HTTP_Download, new Object[]{url,FilePaths.getUrlFileCachePath(url)});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.HTTP_Download){
			String url = (String) event.getParamAtIndex(0);
			if(event.isSuccess()){
				SimpleVoicePath vPath = new SimpleVoicePath(url, (String)event.getParamAtIndex(1));
				mMapUrlToPath.put(url, vPath);
				ViewHolder playHolder = null;
				// Every holder bound to this URL is marked played. If at least one is still bound,
				// the voice is saved as played and starts automatically.
				for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
					if(url.equals(en.getValue())){
						playHolder = en.getKey();
						setPlayedState(playHolder);
					}
				}
				if(playHolder != null){
					savePlayed(url);
					VoicePlayer.getInstance().play(vPath);
				}
			}else{
				// On failure bound views go back to unplayed, so another click starts a new
				// download.
				for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
					if(url.equals(en.getValue())){
						setUnPlayState(en.getKey());
					}
				}
			}
		}
	}
	
	@Override
	public void onVoicePlayStarted(VoicePath vPath) {
		if(vPath instanceof SimpleVoicePath){
			// Views are matched by mHttpPath; for local files this is the file path itself, which
			// is what updateUIFilePath stores.
			String url = ((SimpleVoicePath)vPath).mHttpPath;
			for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
				if(url.equals(en.getValue())){
					setPlayingState(en.getKey());
				}
			}
		}
	}

	@Override
	public void onVoicePlayErrored(VoicePath vPath) {
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath vPath) {
		// Completion is handled the same way as an explicit stop.
		onVoicePlayStoped(vPath);
	}

	@Override
	public void onVoicePlayStoped(VoicePath vPath) {
		if(vPath instanceof SimpleVoicePath){
			String url = ((SimpleVoicePath)vPath).mHttpPath;
			ViewHolder playHolder = null;
			for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
				if(url.equals(en.getValue())){
					playHolder = en.getKey();
					setPlayedState(playHolder);
				}
			}
			if(playHolder != null){
				savePlayed(url);
			}
		}
	}
	
	public void savePlayed(final String httpPath){
		// put returns the previous flag, so the background database write happens only the first
		// time this cache marks the URL played.
		Boolean b = mCachePlayed.put(httpPath, true);
		if(b == null || !b){
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					XDB.getInstance().updateOrInsert("VoicePlayed", new IDObject(httpPath));
				}
			});
		}
	}
	
	/**
	 * Equality uses only the local file path, so two instances for the same file count as one
	 * voice in VoicePlayer.isPlaying.
	 */
	private static class SimpleVoicePath implements VoicePath{
		String mHttpPath;
		String mPath;
		public SimpleVoicePath(String url,String path){
			mHttpPath = url;
			mPath = path;
		}
		@Override
		public String getVoiceFilePath() {
			return mPath;
		}
		@Override
		public boolean equals(Object o) {
			if(this == o){
				return true;
			}
			if(o == null || !(o instanceof SimpleVoicePath)){
				return false;
			}
			SimpleVoicePath path = (SimpleVoicePath) o;
			return TextUtils.equals(mPath, path.mPath);
		}
	}
	
	/**
	 * Holds one voice view's children; mVoicePath is refreshed on each rebind and read by onClick.
	 */
	protected static class ViewHolder{
		public TextView mTextViewVoice;
		public ImageView mImageViewVoice;
		public View mViewDownloading;
		public String mVoicePath;
		public ViewHolder(String mVoicePath) {
			this.mVoicePath = mVoicePath;
		}
	}
}
