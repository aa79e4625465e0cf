/*
 * Draws file messages the local user sent. It reuses the left-side provider and changes only which
 * messages it accepts and how transfer state is shown. onUpdateView checks the states in order:
 * uploading, then downloading, then idle. An idle message with a successful upload shows its size;
 * any other idle message shows a failure text and a retry button.
 */
package com.garbenor.im.message.file;

import android.view.View;

import com.garbenor.im.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

public class FileViewRightProvider extends FileViewLeftProvider{

	public FileViewRightProvider() {
		super(true);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Accepts only file messages sent by this user; other types go to other providers.
		return message.isFromSelf() && message.getType() == XMessageTypes.FILE;
	}
	
	@Override
	protected void onUpdateView(FileViewHolder holder,XMessage message){
		holder.mTextViewName.setText(message.getDisplayName());
		// Reset on every bind, since the failure branch turns the status red and the holder is
		// reused.
		holder.mTextViewStatus.setTextColor(0xff535353);
		// Set only when the upload has succeeded, so only then is the size shown.
		boolean showSize = false;
		if(message.isUploading()){
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mTextViewStatus.setText(R.string.sending);
			// The upload percentage drives the bar while sending.
			holder.mProgressBar.setProgress(message.getUploadPercentage());
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
			holder.mButton.setText(R.string.cancel);
			holder.mButton.setTextColor(0xffa40000);
		}else{
			if(message.isDownloading()){
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.mTextViewStatus.setText(R.string.receiving);
				holder.mProgressBar.setProgress(message.getDownloadPercentage());
				holder.mButton.setVisibility(View.VISIBLE);
				holder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
				holder.mButton.setText(R.string.cancel);
				holder.mButton.setTextColor(0xffa40000);
			}else{
				holder.mProgressBar.setVisibility(View.GONE);
				// Upload success hides the button; otherwise a retry button and a red failure text
				// are shown.
				if(message.isUploadSuccess()){
					holder.mButton.setVisibility(View.GONE);
					showSize = true;
				}else{
					holder.mTextViewStatus.setText(R.string.msg_receive_fail);
					holder.mTextViewStatus.setTextColor(0xffa40000);
					holder.mButton.setVisibility(View.VISIBLE);
					holder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
					holder.mButton.setText(R.string.retry);
					holder.mButton.setTextColor(0xff000000);
				}
				if(showSize){
					// Builds, for example, the file_size label, two spaces, then the size text
					// that getFileSizeShow returns.
					holder.mTextViewStatus.setText(holder.mTextViewStatus
							.getContext().getString(R.string.file_size)+"  "+getFileSizeShow(message.getFileSize()));
				}
			}
		}
	}
}
