/*
 * Adapter for a grid of photos and videos that reuses cells through MediaViewHolder. Each cell
 * gets a thumbnail and, for videos, a video badge. In choose mode it also shows a check mark and a
 * cover whose look follows the item's selection state. setChoose flips the mode and redraws every
 * visible cell.
 */
package com.garbenor.gallery;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.gallery.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ViewUtils;

public class MediaAdapter extends SetBaseAdapter<IMedia>{
	
	boolean mbChoose;
	
	
	public void setChoose(boolean flag){
		this.mbChoose = flag;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder mediaViewHolder;
		// A new cell stores its holder as the view tag, so recycled cells skip the view lookups.
		if (convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.simple_media_choose);
			mediaViewHolder = new MediaViewHolder();
			mediaViewHolder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
			mediaViewHolder.mIvVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
			mediaViewHolder.mBgCover = convertView.findViewById(R.id.bgCover);
			mediaViewHolder.mCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(mediaViewHolder);
		}else{
			mediaViewHolder = (MediaViewHolder) convertView.getTag();
		}
		
		IMedia media = (IMedia) getItem(position);
		ViewUtils.setViewVisiable(mediaViewHolder.mIvVideo, media.isVideo());
		
		// If loading by URI throws, the thumbnail is loaded by the data path instead.
		try{
			GApplication.setImageView(parent.getContext(), mediaViewHolder.mIvImage, media.getUri(), R.drawable.gallery_shape_default_load);
		}catch(Exception e){
			GApplication.setImageView(parent.getContext(), mediaViewHolder.mIvImage, media.getDataPath(), R.drawable.gallery_shape_default_load);
		}
		// Choose mode only decides visibility. The selection colours below are set in both modes,
		// so a recycled cell never keeps an old cover colour or check state.
		if (mbChoose){
			mediaViewHolder.mCheck.setVisibility(View.VISIBLE);
			mediaViewHolder.mBgCover.setVisibility(View.VISIBLE);
		}else{
			mediaViewHolder.mCheck.setVisibility(View.GONE);
			mediaViewHolder.mBgCover.setVisibility(View.GONE);
		}
		if (isSelected(media)){
			mediaViewHolder.mCheck.setSelected(true);
			mediaViewHolder.mBgCover.setBackgroundColor(Color.parseColor("#a12b2b2b"));
		}else{
			mediaViewHolder.mCheck.setSelected(false);
			mediaViewHolder.mBgCover.setBackgroundColor(Color.parseColor("#3affffff"));
		}
		return convertView;
	}

	
	
	public static class MediaViewHolder{
		public  ImageView mIvImage;
		public ImageView mIvVideo;
		public View mBgCover;
		public ImageView mCheck;
	}
}
