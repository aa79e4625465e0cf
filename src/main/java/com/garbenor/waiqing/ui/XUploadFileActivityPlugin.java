/*
 * The upload of a screen's files as the form screens call it: the UploadFileHandler listener and
 * file types in front of an XUploadFileHelper, which it registers on the same screen and which
 * does the uploading.
 */
package com.garbenor.waiqing.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.XUploadFileHelper;

public class XUploadFileActivityPlugin extends ActivityPlugin<BaseActivity> {

	private final XUploadFileHelper mHelper;

	public XUploadFileActivityPlugin(final UploadFileHandler.OnUploadListener listener) {
		mHelper = new XUploadFileHelper(new XUploadFileHelper.OnUploadListener() {
			@Override
			public void onUploadFinish() {
				if (listener != null) {
					listener.onUploadFinish();
				}
			}
		});
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(mHelper);
	}

	public XUploadFileActivityPlugin setShowProgress(boolean show) {
		mHelper.setShowProgress(show);
		return this;
	}

	public void setOnBitmapErrorListener(final UploadFileHandler.OnBitmapErrorListener listener) {
		mHelper.setOnBitmapErrorListener(listener == null ? null : new XUploadFileHelper.OnBitmapErrorListener() {
			@Override
			public boolean onBitmapError(String path) {
				return listener.onBitmapError(path);
			}
		});
	}

	public void setFileInfo(Collection<UploadFileHandler.FileInfo> fileInfos) {
		List<XUploadFileHelper.FileInfo> infos = new ArrayList<XUploadFileHelper.FileInfo>();
		for (UploadFileHandler.FileInfo fi : fileInfos) {
			infos.add(new XUploadFileHelper.FileInfo(fi.mPath, fi.mType));
		}
		mHelper.setFileInfo(infos);
	}

	public void requestUpload() {
		mHelper.requestUpload();
	}

	public void cancelUpload() {
		mHelper.cancelUpload();
	}

	public boolean isAllUploaded() {
		return mHelper.isAllUploaded();
	}

	public String getUrl(String path) {
		return mHelper.getUrl(path);
	}

	public String getThumbUrl(String path) {
		return mHelper.getThumbUrl(path);
	}

	public void removeUrl(String path) {
		mHelper.removeUrl(path);
	}
}
