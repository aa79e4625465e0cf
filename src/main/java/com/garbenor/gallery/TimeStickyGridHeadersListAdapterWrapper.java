/*
 * Groups gallery media under time headers for a sticky-header grid, followed by one trailing
 * header that shows a summary of video and image counts. set copies the ordered time-to-media map,
 * records the key order, and refills the MediaAdapter with every item flattened in that order. The
 * adapter's item-count observer recomputes the footer text. Header indices 0 to keys-1 are time
 * groups, and one extra index is the footer, which holds no items.
 */
package com.garbenor.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gallery.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersListAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.GalleryUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TimeStickyGridHeadersListAdapterWrapper extends StickyGridHeadersListAdapterWrapper {

	MediaAdapter mMediaAdapter;
	
	/**
	 * Mirrors mMapValues key order so a header index maps to its group.
	 */
	ArrayList<Long> mKeys = new ArrayList<Long>();
	LinkedHashMap<Long, ArrayList<IMedia>> mMapValues = new LinkedHashMap<Long, ArrayList<IMedia>>();
	
	String mFooter;
	
	public TimeStickyGridHeadersListAdapterWrapper(MediaAdapter adapter) {
		super(adapter);
		mMediaAdapter = adapter;
		
		mMediaAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				resetFooter();
			}
		});
	}

	public void resetFooter(){
		int videoCount = 0;
		for(IMedia obj : mMediaAdapter.getAllItem()){
			if(obj.isVideo()){
				videoCount++;
			}
		}
		// Every item that isn't a video counts as an image.
		setFooter(videoCount, mMediaAdapter.getCount() - videoCount);
	}
	
	private void setFooter(int videoNum,int iamgeNum){
		// When both counts are zero, mFooter keeps its previous text.
		if(videoNum > 0 && iamgeNum > 0){
			mFooter = XApplication.getApplication().getString(R.string.gallery_footer_tip_video_iamge,videoNum,iamgeNum);
		}else if(videoNum > 0){
			mFooter = XApplication.getApplication().getString(R.string.gallery_footer_tip_video,videoNum);
		}else if(iamgeNum > 0){
			mFooter = XApplication.getApplication().getString(R.string.gallery_footer_tip_image,iamgeNum);
		}
		notifyDataSetChanged();
	}
	
	public void set(LinkedHashMap<Long, ArrayList<IMedia>> items){
		mMapValues.clear();
		mMapValues.putAll(items);
		mKeys.clear();
		mKeys.addAll(mMapValues.keySet());
		mMediaAdapter.clear();
		for(ArrayList<IMedia> list : mMapValues.values()){
			mMediaAdapter.addAll(list);
		}
	}
	
	public void remove(IMedia media){
		Long removeKey = null;
		// Removes the media from every group that holds it; an emptied key is dropped after the
		// loop so mKeys isn't changed while it is iterated.
		for(Long key : mKeys){
			ArrayList<IMedia> list = mMapValues.get(key);
			if(list.contains(media)){
				list.remove(media);
				if(list.isEmpty()){
					removeKey = key;
				}
			}
		}
		if(removeKey != null){
			mMapValues.remove(removeKey);
			mKeys.remove(removeKey);
		}
		mMediaAdapter.removeItem(media);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		mMapValues.clear();
		mKeys.clear();
		mKeys.addAll(mMapValues.keySet());
		mMediaAdapter.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCountForHeader(int header) {
		if(isLast(header)){
			// The footer header holds no grid items.
			return 0;
		}
		return mMapValues.get(getHeader(header)).size();
	}

	@Override
	public int getNumHeaders() {
		// For example, 3 time groups give 4 headers, with index 3 as the footer; an empty map
		// gives 0 and no footer.
		return mMapValues.isEmpty() ? 0 : mKeys.size() + 1;
	}

	public Object getHeader(int index){
		return mMapValues.isEmpty() ? null : isLast(index) ? getBottomInfo() : mKeys.get(index);
	}
	
	public boolean isLast(int index){
		return index >= mKeys.size();
	}

	public void setFooter(String s){
		mFooter = s;
		notifyDataSetChanged();
	}
	
	public String getBottomInfo() {
		return mFooter;
	}
	
	public void setChoose(boolean choose){
		mMediaAdapter.setChoose(choose);
		notifyDataSetChanged();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view;
		if(isLast(position)){
			// A new view is inflated on every call; convertView is not reused.
			view = SystemUtils.inflate(parent.getContext(), R.layout.gallery_footer);
			((TextView)view.findViewById(R.id.tvTitle)).setText(getBottomInfo());
		}else{
			view = SystemUtils.inflate(parent.getContext(), R.layout.gallery_stickytime);
			((TextView)view.findViewById(R.id.tvTitle)).setText(GalleryUtils.formatYMdHm((Long)getHeader(position) / 1000));
		}
		return view;
	}
	
}
