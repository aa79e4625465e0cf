/*
 * Shows the device's images and videos in a four-column grid, grouped under per-day sticky
 * headers, and lets the user pick one item for a calling activity, crop it, preview it or
 * multi-select items. onCreate builds the adapter chain, decides the media kind from the intent,
 * builds query handlers from the subclass's where clause and calls load. load reads every
 * handler's cursor on a background thread, sorts newest first and groups by day in buildData. It
 * posts the result to the main thread, where set feeds the wrapper adapter. Media-store broadcasts
 * registered in onPostCreate start a reload, and mListImages holds the last loaded list, shared
 * between load and refresh.
 */
package com.garbenor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.crop.CropImageActivity;
import com.garbenor.utils.GalleryUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.Util;
import com.garbenor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Subclasses supply the where clause used by every media query and may replace the adapter, the
 * handler list and the load callbacks.
 */
public abstract class BaseGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	static final String tag = "BaseGalleryActivity";
	
	/**
	 * Query sources walked in order by load; filled once in onCreate after mMedia is set, because
	 * onCreateIMediaHanlders branches on mMedia.
	 */
	ArrayList<IMediaHanlder> mIMediaHanlders = new ArrayList<IMediaHanlder>();

	StickyGridHeadersGridView mGridView;
	MediaAdapter mMediaAdapter;
	TimeStickyGridHeadersListAdapterWrapper mTimeStickyGridHeadersListAdapterWrapper;
	/**
	 * Full sorted result of the last load, written on a background thread under its own monitor
	 * and regrouped later by refresh.
	 */
	ArrayList<IMedia> mListImages = new ArrayList<IMedia>();
	
	/**
	 * Set before a load is queued and cleared on the main thread when the result arrives, or when
	 * the load fails, so a load requested in between is dropped rather than queued.
	 */
	volatile boolean mIsLoading;
	
	String mCurrentMimeType = "";
	
	/**
	 * Zero or negative means no limit on how many items may be chosen.
	 */
	int mMaxChooseCount = -1;
	
	/**
	 * 1 for images only, 2 for videos only, any other value for both; fixed in onCreate before the
	 * handlers are built.
	 */
	int mMedia;
	/**
	 * True while multi-select choose mode is on; onBackPressed then leaves this mode instead of
	 * closing.
	 */
	boolean mIsChoose;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGridView = findViewById(R.id.gv);
		mGridView.setVerticalScrollBarEnabled(false);
		ViewUtils.setSimpleGridView(mGridView, 4, 1);
		mGridView.setOnItemClickListener(this);
		// The grid shows the time-header wrapper, while items and selection state live in the
		// media adapter it wraps.
		mGridView.setAdapter(mTimeStickyGridHeadersListAdapterWrapper = 
				new TimeStickyGridHeadersListAdapterWrapper(mMediaAdapter = onCreateMediaAdapter()));
		// Keeps the empty view in step with the adapter whenever its item count changes, not only
		// after a load.
		mMediaAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				checkNoResult();
			}
		});
		mMediaAdapter.setMultiSelectMode();
		// 1 = images only, 2 = videos only, anything else = both
		int media = getIntent().getIntExtra("media", 0);
		// A pick intent for images or videos overrides the media extra.
		if(isPickImage()){
			media = 1;
		}else{
			if(isPickVideo()){
				media = 2;
			}
		}
		mMedia = media;
		// Must run after mMedia is set, since the default handler list depends on it; a null list
		// leaves no handlers, so load yields an empty result.
		ArrayList<IMediaHanlder> imediaHanlders = onCreateIMediaHanlders();
		if(imediaHanlders != null){
			mIMediaHanlders.addAll(imediaHanlders);
		}
		// true makes onLoadInit run once, after this first load finishes.
		load(true);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Media scanner and storage events reload the list and tell the image viewer its data
		// changed; start registers the receiver, and the plugin unregisters it on destroy.
		BroadcastActivityPlugin.get(this).addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
		.addAction(Intent.ACTION_MEDIA_REMOVED)
		.addAction(Intent.ACTION_MEDIA_MOUNTED)
		.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
		.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED)
		.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
		.addAction(Intent.ACTION_MEDIA_EJECT)
		.setBroadcastReceiver(new BroadcastActivityPlugin.OnBroadcastReceiverPlugin(){
			@Override
			public void onBroadcastReceive(BaseActivity activity, Intent intent) {
				load(false);
				ViewImageActivityPlugin.notifyDataSetChanged(BaseGalleryActivity.this);
			}
		}).start();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = true;
		attribute.mActivityLayoutId = R.layout.gallery_activity_execute_law;
		attribute.mTitleTextStringId = R.string.gallery_all;
	}
	
	public void setMaxChooseCount(int maxChooseCount){
		mMaxChooseCount = maxChooseCount;
	}
	
	public boolean isPick(){
		return GalleryUtils.isPickIntent(this);
	}
	
	public boolean isPickImage(){
		return GalleryUtils.isPickImage(this);
	}
	
	public boolean isPickVideo(){
		return GalleryUtils.isPickVideo(this);
	}
	
	/**
	 * Builds one content query per media kind, all sharing the subclass's where clause; with
	 * mMedia 0 both an image and a video handler are made, and load merges their rows.
	 */
	public ArrayList<IMediaHanlder> onCreateIMediaHanlders(){
		ArrayList<IMediaHanlder> list = new ArrayList<IMediaHanlder>();
		String where = getWhereClause();
		String []whereArgs = getWhereClauseArgs();
		if(mMedia == 1){
			list.add(createSimpleIMediaHanlder(SimpleIMediaHanlder.ImageUri, where, whereArgs));
		}else if(mMedia == 2){
			list.add(createSimpleIMediaHanlder(SimpleIMediaHanlder.VideoUri, where, whereArgs));
		}else{
			list.add(createSimpleIMediaHanlder(SimpleIMediaHanlder.ImageUri, where, whereArgs));
			list.add(createSimpleIMediaHanlder(SimpleIMediaHanlder.VideoUri, where, whereArgs));
		}
		return list;
	}
	
	public int getMedia(){
		return mMedia;
	}
	
	public abstract String getWhereClause();
	public abstract String[] getWhereClauseArgs();
	
	public SimpleIMediaHanlder createSimpleIMediaHanlder(Uri uri,String where,String []whereArgs){
		SimpleIMediaHanlder handler = new SimpleIMediaHanlder(getContentResolver(), uri);
		return handler.setWhereClause(where).setWhereClauseArgs(whereArgs);
	}
	
	/**
	 * Only one load runs at a time: a call while mIsLoading is true returns at once, so a
	 * broadcast that arrives mid-load does not start a second query.
	 */
	public synchronized void load(final boolean loadInit){
		if(mIsLoading){
			return;
		}
		mIsLoading = true;
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				List<IMedia> listImages = new ArrayList<IMedia>();
				for(IMediaHanlder handler : mIMediaHanlders){
					// Each handler's cursor is walked fully; a row that fails to convert is logged
					// and skipped, while any other failure closes the cursor and rethrows.
					Cursor cursor = handler.createMediaCursor();
					if(cursor != null){
						try {
							if(cursor.moveToFirst()){
								do{
									try{
										IMedia imedia = handler.loadMediaFromCursor(cursor);
										if(imedia != null){
											listImages.add(imedia);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}while(cursor.moveToNext());
							}
						} catch(Throwable e){
							if (cursor != null) {
								cursor.close();
							}
							mIsLoading = false;
							throw e;
						}
					}
					// Closes the cursor after a normal walk; the catch above has already closed it
					// on failure.
					if (cursor != null) {
						cursor.close();
					}
				}
				// Sorted by date taken, newest first, before grouping, so day groups and the items
				// inside them come out in descending time order.
				Collections.sort(listImages,new DateComparator());
				synchronized (mListImages) {
					mListImages.clear();
					mListImages.addAll(listImages);
					// Grouping runs on the background thread; on the main thread mIsLoading is
					// cleared before onLoadEnd, so a reload requested from there is accepted.
					final LinkedHashMap<Long, ArrayList<IMedia>> mMapValues = buildData(mListImages);
					XApplication.getMainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							mIsLoading = false;
							onLoadEnd(mListImages,mMapValues);
							if(loadInit){
								onLoadInit();
							}
						}
					});
				}
			}
		});
	}
	
	protected void onLoadInit(){}
	
	protected void onLoadEnd(List<IMedia> listImages,LinkedHashMap<Long, ArrayList<IMedia>> mapValues){
		set(mapValues);
	}
	
	protected MediaAdapter onCreateMediaAdapter() {
		return new MediaAdapter();
	}
	
	/**
	 * A null or empty map shows the no-result view; the wrapper is updated in either case and the
	 * viewer is notified.
	 */
	public void set(LinkedHashMap<Long, ArrayList<IMedia>> mapValues){
		if(mapValues == null || mapValues.isEmpty()){
			showNoResultView();
		}else{
			hideNoResultView();
		}
		mTimeStickyGridHeadersListAdapterWrapper.set(mapValues);
		ViewImageActivityPlugin.notifyDataSetChanged(this);
	}
	
	@Override
	public void onBackPressed() {
		if(mIsChoose){
			setChoose(false);
		}else{
			super.onBackPressed();
		}
	}
	
	public void checkNoResult(){
		if(mMediaAdapter.getCount() > 0){
			hideNoResultView();
		}else{
			showNoResultView();
		}
	}
	
	public void showNoResultView(){
		NoResultViewActivityPlugin.get(this).show();
	}
	
	public void hideNoResultView(){
		NoResultViewActivityPlugin.get(this).hide();
	}
	
	/**
	 * Does nothing when the mode is unchanged; leaving choose mode clears every selection before
	 * onChooseModeChanged is called.
	 */
	public void setChoose(boolean choose){
		if(mIsChoose != choose){
			mIsChoose = choose;
			mTimeStickyGridHeadersListAdapterWrapper.setChoose(choose);
			if(choose == false){
				mMediaAdapter.clearSelectItem();
			}
			onChooseModeChanged(choose);
		}
	}
	
	public boolean isChoose(){
		return mIsChoose;
	}
	
	protected void onChooseModeChanged(boolean choose){}

	/**
	 * Under a pick intent a click either starts cropping or shows a single-item preview with a use
	 * button; otherwise it toggles selection in choose mode or opens the full-screen viewer at
	 * that position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = mMediaAdapter.getItem(position);
		if(obj == null || obj instanceof IMedia == false){
			return;
		}
		final IMedia imedia = (IMedia) obj;
		if(GalleryUtils.isPickIntent(this)){
			if(GalleryUtils.isCropIntent(this)){
				startCropActivity(imedia);
			}else{
				SimpleViewActivityPlugin.get(this).setViewAdapter(new ViewImageViewAdapter()).show(imedia);
			}
		}else{
			Log.i("gallery media", imedia.mDataPath);
			if(mIsChoose){
				if(mMediaAdapter.isSelected(imedia)){
					toggleChooseItem(imedia);
				}else{
					// With mMaxChooseCount 9 and 9 items chosen, an unselected tenth item is
					// refused with a toast, while deselecting stays allowed.
					if(mMaxChooseCount > 0 && getChooseCount() >= mMaxChooseCount){
						mToastManager.show(getString(R.string.toast_choose_pic_max_count, mMaxChooseCount));
					}else{
						toggleChooseItem(imedia);
					}
				}
			}else{
				ViewImageActivityPlugin.launch(this, position, view);
			}
		}
	}
	
	private class ViewImageViewAdapter implements SimpleViewActivityPlugin.ViewAdapter{

		/**
		 * Title, buttons and listeners are set only when convertView is null; the video icon and
		 * the photo are set on every call.
		 */
		@Override
		public View getView(View convertView, ViewGroup parent, Object... obj) {
			final IMedia imedia = (IMedia) obj[0];
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.gallery_pick_image);
				final TextView tvTitle = convertView.findViewById(R.id.tvTitle);
				final TextView tvSubTitle = convertView.findViewById(R.id.tvSubTitle);
				// Passes the date taken divided by 1000.
				GalleryUtils.setImageTextTitle(tvTitle, tvSubTitle, imedia.getDateTaken() / 1000);
				convertView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				TextView btnRight = convertView.findViewById(R.id.btnRight);
				btnRight.setText(R.string.gallery_use);
				btnRight.setBackgroundResource(R.drawable.top_btn_red);
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setChooseResult(imedia);
					}
				});
				convertView.findViewById(R.id.ivVideo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryUtils.playVideo(BaseGalleryActivity.this, imedia.getDataPath());
					}
				});
			}
			ViewUtils.setViewVisiable(convertView.findViewById(R.id.ivVideo), imedia.isVideo());
			ImageView ivPhoto = convertView.findViewById(R.id.ivPhoto);
			GApplication.setImageView(parent.getContext(), ivPhoto, imedia.getUri(), 0);
			return convertView;
		}
		
	}
	
	/**
	 * Returns the item's content uri to the choosing activity; when the caller's extras set
	 * return-data, a bitmap of the item is also put in the data extra, or left out if none could
	 * be made.
	 */
	public void setChooseResult(IMedia imedia){
		Bundle mExtras = getChooseIntent().getExtras();
		final Intent intent = new Intent(null, imedia.getUri());
		if(mExtras != null && mExtras.getBoolean("return-data")){
			Bitmap bitmap = Util.makeBitmap(-1, 100 * 1024, imedia.getUri(), getContentResolver());
			if(bitmap != null){
				intent.putExtra("data", bitmap);
			}
		}
		Activity activity = getChooseActivity();
		activity.setResult(RESULT_OK,intent);
		activity.finish();
	}
	
	public boolean canDelete(){
		return true;
	}
	
	public void remove(Collection<IMedia> collection){
		for(IMedia imedia : collection){
			remove(imedia);
		}
	}
	
	public Intent getParentIntent(){
		return ((Activity)getDialogContext()).getIntent();
	}
	
	/**
	 * Does nothing unless the caller's extras hold a crop value; circle adds circleCrop, and the
	 * caller's own extras are copied afterwards, so they override matching keys.
	 */
	public void startCropActivity(IMedia imedia){
		Bundle mExtras = ((Activity)getDialogContext()).getIntent().getExtras();
		String cropValue = null;
		if (mExtras != null) {
			cropValue = mExtras.getString("crop");
		}
		if(cropValue != null){
			Bundle newExtras = new Bundle();
			if (cropValue.equals("circle")) {
				newExtras.putString("circleCrop", "true");
			}
			Intent mIntent = new Intent();
			mIntent.setData(imedia.getUri());
			mIntent.setClass(this, CropImageActivity.class);
			mIntent.putExtras(newExtras);
			mIntent.putExtras(mExtras);
			startActivityForResult(mIntent, mRequestCode_Crop);
		}
	}
	
	static final int mRequestCode_Crop = 100;
	/**
	 * A successful crop result is passed straight back to this activity's caller and the gallery
	 * closes; other results are not acted on here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == mRequestCode_Crop && resultCode == RESULT_OK){
			setResult(resultCode, data);
			finish();
		}
	}
	
	public void toggleChooseItem(IMedia imedia){
		mMediaAdapter.toggleSelectItem(imedia);
		mTimeStickyGridHeadersListAdapterWrapper.notifyDataSetChanged();
		notifyChooseChanged();
	}
	
	/**
	 * Selects every item the media adapter holds, without checking mMaxChooseCount.
	 */
	public void chooseAll(){
		mMediaAdapter.addAllSelectItem(mMediaAdapter.getAllItem());
		mTimeStickyGridHeadersListAdapterWrapper.notifyDataSetChanged();
		notifyChooseChanged();
	}
	
	public int getChooseCount(){
		return getAllChooseItems().size();
	}
	
	public Collection<IMedia> getAllChooseItems(){
		return mMediaAdapter.getAllSelectItem();
	}
	
	public SetBaseAdapter<IMedia> getMediaAdapter(){
		return mMediaAdapter;
	}
	
	public void notifyChooseChanged(){}
	
    /**
     * Runs the filter plugins first, then groups items by GalleryUtils.getDayLastMillis of their
     * date taken; the LinkedHashMap keeps keys in first-seen order, so the input sort decides the
     * header order.
     */
    protected LinkedHashMap<Long, ArrayList<IMedia>> buildData(ArrayList<IMedia> listImages) {
    	listImages = onFilterItem(listImages);
        LinkedHashMap<Long, ArrayList<IMedia>> map = new LinkedHashMap<Long, ArrayList<IMedia>>();
        for(IMedia imedia : listImages){
        	long date = GalleryUtils.getDayLastMillis(imedia.getDateTaken());
        	ArrayList<IMedia> list = map.get(date);
        	if(list == null){
        		list = new ArrayList<IMedia>();
        		map.put(date, list);
        	}
        	list.add(imedia);
        }
        return map;
    }
    
    /**
     * Filter plugins are chained, each receiving the list the previous one returned; with no
     * plugins the list passes through unchanged.
     */
    protected ArrayList<IMedia> onFilterItem(ArrayList<IMedia> list){
		Collection<FilterImagePlugin> plugins = getPlugins(FilterImagePlugin.class);
		for(FilterImagePlugin plugin : plugins){
			list = plugin.onFilterItem(list);
		}
		return list;
    }
	
	/**
	 * Regroups the last loaded list without querying again and applies it on the main thread.
	 */
	public synchronized void refresh(){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final LinkedHashMap<Long, ArrayList<IMedia>> mMapValues;
				synchronized (mListImages) {
					mMapValues = buildData(mListImages);
				}
				XApplication.getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						set(mMapValues);
					}
				});
			}
		});
	}
    
    public Collection<IMedia> getListImages(){
    	return mMediaAdapter.getAllItem();
    }
	
	public void setCurrentMimeType(String mimeType){
		mCurrentMimeType = mimeType;
	}
	
	/**
	 * The item leaves the grid only when the resolver delete reports at least one deleted row; an
	 * exception is logged and reported as false.
	 */
	public boolean delete(IMedia imedia){
		try {
			if (getContentResolver().delete(imedia.getUri(), null, null) > 0) {
				mTimeStickyGridHeadersListAdapterWrapper.remove(imedia);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	public void remove(IMedia imedia){
		mTimeStickyGridHeadersListAdapterWrapper.remove(imedia);
	}
	
	public IMedia remove(String dataPath){
		for(IMedia imedia : mMediaAdapter.getAllItem()){
			if(imedia.equals(dataPath)){
				mTimeStickyGridHeadersListAdapterWrapper.remove(imedia);
				return imedia;
			}
		}
		return null;
	}
	
	public void removeAll(){
		mTimeStickyGridHeadersListAdapterWrapper.removeAll();
	}
	
	FrameLayout mRootView;
	/**
	 * Lazily adds one full-size overlay frame to the dialog context activity's content and reuses
	 * it afterwards; being clickable, it consumes touches so they do not reach the views beneath.
	 */
	public FrameLayout getRootView(){
		if(mRootView == null){
			Activity activity = ((Activity)getDialogContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			FrameLayout fl = new FrameLayout(activity);
			activity.addContentView(fl, lp);
			ViewUtils.setBackgroundColorResId(fl, R.color.window_bg_color);
			fl.setClickable(true);
			mRootView = fl;
		}
		return mRootView;
	}
	
	public Intent getChooseIntent(){
		return ((Activity)getDialogContext()).getIntent();
	}
	
	public Activity getChooseActivity(){
		return (Activity)getDialogContext();
	}
    
    /**
     * A larger date taken sorts first.
     */
    static class DateComparator implements Comparator<IMedia> {  
        @Override  
        public int compare(IMedia lhs, IMedia rhs) {  
            return lhs.getDateTaken() > rhs.getDateTaken() ? -1 : (lhs.getDateTaken() < rhs.getDateTaken() ? 1 : 0);  
        }
    }
    
    /**
     * Plugins registered on the activity that receive the loaded list and return the list to be
     * grouped by day.
     */
    public interface FilterImagePlugin extends ActivityBasePlugin{
    	ArrayList<IMedia> onFilterItem(ArrayList<IMedia> list);
    }
}
