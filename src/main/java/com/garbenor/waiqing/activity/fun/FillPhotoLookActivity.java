/*
 * Photo viewer opened from a fill screen that lets the user delete photos one at a time. After a
 * yes/no confirmation, the path on the current page is removed from mPics, recorded in
 * mDeletePhotos, and the pager reloads. On finish the collected paths are returned as the "delete"
 * extra.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.R;
import com.garbenor.core.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.baseui.WQScreen;

import java.util.ArrayList;

public class FillPhotoLookActivity extends LookPhotosActivity implements WQScreen.OfflineKeepTitle{

	/**
	 * Collects the removed paths in the order they were deleted, and only finish reads it.
	 */
	protected ArrayList<String> mDeletePhotos = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xff000000);
		((TextView)mViewTitleRight).setText(R.string.delete);
	}

	public static void launchForResult(Activity activity,String currentPic,ArrayList<String> listPic,int requestCode){
		Intent it = new Intent(activity, FillPhotoLookActivity.class);
		it.putExtra("pic", currentPic);
		it.putExtra("pics", listPic);
		activity.startActivityForResult(it, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		showYesNoDialog(R.string.dialog_delete_photo_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// The index comes from the pager's current page, so the path removed is the
					// one on screen.
					int pos = mViewPager.getCurrentItem();
					String pic = (String) mPics.remove(pos);
					mDeletePhotos.add(pic);
					reload();
				}
			}
		});
	}

	@Override
	public void finish() {
		// A result is set only when something was deleted; otherwise the caller gets whatever
		// result was set earlier, which by default is cancelled.
		if(mDeletePhotos.size() > 0){
			Intent data = new Intent();
			data.putStringArrayListExtra("delete", mDeletePhotos);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	
	
}
