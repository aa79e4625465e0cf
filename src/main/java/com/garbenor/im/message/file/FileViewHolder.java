/*
 * Holds the file row's icon, name, status text and progress bar, alongside the views
 * CommonViewHolder already holds.
 */
package com.garbenor.im.message.file;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.im.ui.messageviewprovider.CommonViewHolder;

class FileViewHolder extends CommonViewHolder{
	
	public ImageView   mImageViewIcon;
	public TextView    mTextViewName;
	public TextView    mTextViewStatus;
	public ProgressBar mProgressBar;
	
}
