/*
 * Photo messages (type 3), received on the left, sent on the right: the picture, from its local copy
 * when there is one, else from its url; a sent photo whose upload failed carries the warning mark.
 * A tap on the picture goes to the warning listener, as the chat opens photos there.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;

public class PhotoViewProvider extends CommonViewProvider<PhotoViewProvider.PhotoViewHolder> {

	public static class PhotoViewHolder extends CommonViewHolder {
		public ImageView mImageViewPhoto;
	}

	public PhotoViewProvider(boolean right) {
		super(right);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessageTypes.PHOTO && message.isFromSelf() == mRight;
	}

	@Override
	protected PhotoViewHolder onCreateViewHolder() {
		return new PhotoViewHolder();
	}

	@Override
	protected View onCreateContentView(Context context, PhotoViewHolder holder) {
		holder.mImageViewPhoto = new ImageView(context);
		holder.mImageViewPhoto.setAdjustViewBounds(true);
		holder.mImageViewPhoto.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
		return holder.mImageViewPhoto;
	}

	@Override
	protected void onUpdateView(PhotoViewHolder holder, XMessage message) {
		if (!XApplication.setBitmapFromFile(holder.mImageViewPhoto, message.getFilePath())) {
			XApplication.setBitmap(holder.mImageViewPhoto, message.getUrl(), R.drawable.default_pic);
		}
		holder.mImageViewPhoto.setTag(message);
		holder.mImageViewPhoto.setOnClickListener(mOnWarningClickListener);
		if (mRight) {
			setShowWarningView(holder.mViewWarning, !message.isUploading() && !message.isUploadSuccess());
		}
	}
}
