/*
 * Adds an "upload all" button to a list screen while its draft rows are shown; a tap submits
 * every draft through the screen's DraftUploader plugins, deleting each one that was taken.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.view.View;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.HideableListener;

import java.util.ArrayList;
import java.util.List;

public class DraftAllUploadListActivityPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener{

	/** Sends one draft; true when the server took it. */
	public static interface DraftUploader extends ActivityBasePlugin{
		public boolean uploadDraft(BaseItem draft);
	}

	private final DraftHandler mDraftHandler;
	private final SetBaseAdapter<?> mDraftAdapter;
	private View mButton;

	public DraftAllUploadListActivityPlugin(DraftHandler handler,SetBaseAdapter<?> draftAdapter){
		mDraftHandler = handler;
		mDraftAdapter = draftAdapter;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mButton = activity.addTextButtonInTitleRight(R.string.draft_upload_all);
		mButton.setOnClickListener(this);
		mButton.setVisibility(mDraftAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	public HideableListener getHideableListener(){
		return new HideableListener() {
			@Override
			public void onHideableChanged(Hideable hideable, boolean isShow) {
				if(mButton != null){
					mButton.setVisibility(isShow && mDraftAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		List<Object> drafts = new ArrayList<Object>(mDraftAdapter.getAllItem());
		for(Object o : drafts){
			if(o instanceof BaseItem){
				BaseItem draft = (BaseItem) o;
				for(DraftUploader uploader : mActivity.getPlugins(DraftUploader.class)){
					if(uploader.uploadDraft(draft)){
						if(mDraftHandler != null){
							mDraftHandler.deleteDraft(draft.getId());
						}
						mDraftAdapter.removeItem(draft);
						break;
					}
				}
			}
		}
	}
}
