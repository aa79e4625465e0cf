/*
 * Adapts a list of FileInfo items to a grid of thumbnail cells, with an optional trailing "add"
 * cell. getCount reports one extra position when camera-add is on, the list is shown and the item
 * count is below mMaxCount. getView draws the add image at the position equal to the real item
 * count and sends every other position to the static setFileInfo, which picks a text label or a
 * thumbnail by file type. Each setter calls notifyDataSetChanged so the grid redraws at once,
 * while replaceAllNotNotify leaves notifying to the caller.
 */
package com.garbenor.file;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.Collection;

public class FileAdapter extends HideableSetAdapter<FileInfo>{

	/**
	 * Cap on items before the add cell disappears; only read in getCount, so it does not limit how
	 * many items the list can hold.
	 */
	protected int mMaxCount = 9;
	protected boolean mIsCameraAdd;
	protected int mAddPhotoResId = R.drawable.library_approval_add_photo;
	protected int mDefaultPicResId = R.drawable.library_new_default_image;
	
	public void setIsCameraAdd(boolean isCameraAdd){
		mIsCameraAdd = isCameraAdd;
		notifyDataSetChanged();
	}
	
	public void setMaxCount(int count){
		mMaxCount = count;
		notifyDataSetChanged();
	}
	
	public int getMaxCount(){
		return mMaxCount;
	}
	
	public void setAddPhotoResId(int resId) {
		mAddPhotoResId = resId;
		notifyDataSetChanged();
	}
	
	public FileAdapter setDefaultPicResId(int resId){
		mDefaultPicResId = resId;
		notifyDataSetChanged();
        return this;
	}
	
	/**
	 * Swaps the backing list without notifying observers, so the caller must call
	 * notifyDataSetChanged before the grid shows the change; a null collection just empties the
	 * list.
	 */
	public void replaceAllNotNotify(Collection<FileInfo> col){
		mListObject.clear();
		if(col != null){
			mListObject.addAll(col);
		}
	}
	
	@Override
	public int getCount() {
		if(isShow()){
			if(mIsCameraAdd){
				// one extra slot for the "add" button until the limit is reached
				int count = super.getCount();
				// With mMaxCount 9, three items give a count of 4 and nine items give 9, so no add
				// cell appears once the cap is reached.
				return count >= mMaxCount ? count : (count + 1);
			}
			return super.getCount();
		}
		return super.getCount();
	}
	
	/**
	 * Item count without the add cell, for callers that need the real number of files.
	 */
	public int getRealCount(){
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.library_file_adapter);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		TextView tv = holder.findView(R.id.type);
		// The label is hidden first because setFileInfo only ever makes it visible, so a recycled
		// cell would otherwise keep an audio or "other" label.
		tv.setVisibility(View.GONE);
		ImageView iv = holder.findView(R.id.ivPic);
		// Only the add cell can sit at the real item count, because getCount adds at most that one
		// extra position.
		if(position == super.getCount()){
			holder.setVisible(R.id.ivPlay, View.GONE);
			XApplication.setBitmap(iv, null, mAddPhotoResId);
		}else{
			setFileInfo(convertView, (FileInfo) getItem(position), mDefaultPicResId);
		}
		return convertView;
	}

	public static void setFileInfo(View itemView,FileInfo fileInfo){
	    setFileInfo(itemView,fileInfo,R.drawable.library_default_pic);
    }


    /**
     * Fills an item cell: audio and unknown types get a gray background and a text label, photos
     * and videos get a thumbnail, and the play icon shows only for video. Web paths load the thumb
     * through XApplication with defaultResId as fallback; otherwise an existing local thumb file
     * is decoded directly, and defaultResId is shown if that decode reports failure.
     */
    public static void setFileInfo(View itemView,FileInfo fileInfo,int defaultResId){
		SimpleViewHolder holder = SimpleViewHolder.get(itemView);
		TextView tv = holder.findView(R.id.type);
		ImageView iv = holder.findView(R.id.ivPic);
        holder.setVisible(R.id.ivPlay,false);
        if(fileInfo.isType("audio")){
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.library_file_audio);
            iv.setImageResource(R.drawable.library_shape_bg_gray_light);
        }else if(fileInfo.isType("photo") || fileInfo.isType("video")){
            holder.setVisible(R.id.ivPlay, fileInfo.isType("video"));
            if(!TextUtils.isEmpty(fileInfo.path) && fileInfo.path.startsWith("http")){
                XApplication.setBitmap(iv, fileInfo.getThumb(), defaultResId);
            }else{
                String path = fileInfo.getThumb();
                if(FileHelper.isFileExists(path)){
                    if(!XApplication.setBitmapFromFile(iv, path)){
                        iv.setImageResource(defaultResId);
                    }
                }else{
                    // The thumb is not a local file here, so it is handed to the general loader
                    // with the default image as fallback.
                    XApplication.setBitmap(iv, path, defaultResId);
                }
            }

        }else{
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.library_file_other);
            iv.setImageResource(R.drawable.library_shape_bg_gray_light);
        }
    }
}
