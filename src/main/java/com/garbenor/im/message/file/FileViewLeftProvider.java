/*
 * Draws file messages (type 5) received from others: icon, name, transfer state and a button that
 * fetches a file not fetched yet; the right-side provider reuses it for the files the user sent.
 */
package com.garbenor.im.message.file;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.im.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

public class FileViewLeftProvider extends CommonViewProvider<FileViewHolder> {

	public FileViewLeftProvider() {
		this(false);
	}

	protected FileViewLeftProvider(boolean right) {
		super(right);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == XMessageTypes.FILE;
	}

	@Override
	protected FileViewHolder onCreateViewHolder() {
		return new FileViewHolder();
	}

	@Override
	protected View onCreateContentView(Context context, FileViewHolder holder) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		holder.mImageViewIcon = new ImageView(context);
		holder.mTextViewName = new TextView(context);
		holder.mTextViewStatus = new TextView(context);
		holder.mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		holder.mButton = new Button(context);
		layout.addView(holder.mImageViewIcon);
		layout.addView(holder.mTextViewName);
		layout.addView(holder.mTextViewStatus);
		layout.addView(holder.mProgressBar);
		layout.addView(holder.mButton);
		return layout;
	}

	@Override
	protected void onUpdateView(FileViewHolder holder, XMessage message) {
		holder.mTextViewName.setText(message.getDisplayName());
		holder.mTextViewStatus.setTextColor(0xff535353);
		if (message.isDownloading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mTextViewStatus.setText(R.string.receiving);
			holder.mProgressBar.setProgress(message.getDownloadPercentage());
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
			holder.mButton.setText(R.string.cancel);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
			// a file not fetched yet is fetched by its button
			holder.mButton.setVisibility(message.isFileExists() ? View.GONE : View.VISIBLE);
			holder.mButton.setText(R.string.message_file_download);
			holder.mTextViewStatus.setText(holder.mTextViewStatus.getContext()
					.getString(R.string.file_size) + "  " + getFileSizeShow(message.getFileSize()));
		}
	}

	/** Size as B, KB or MB with one decimal. */
	protected String getFileSizeShow(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(java.util.Locale.US, "%.1fKB", size / 1024f);
		}
		return String.format(java.util.Locale.US, "%.1fMB", size / (1024f * 1024f));
	}
}
