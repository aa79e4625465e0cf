/*
 * The camera screen's thumbnail of the last picture or video (thumbPicture / thumbVideo); a tap
 * opens the gallery.
 */
package com.garbenor.videolive;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.video.R;
import com.garbenor.videolive.utils.XUtils;

public class ThumbActivityPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener {

	private String mPath;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		View bg = activity.findViewById(R.id.thumbbg);
		if (bg != null) {
			bg.setOnClickListener(this);
		}
	}

	public String getThumbPath() {
		return mPath;
	}

	/** Shows the thumbnail of the file just taken (a video shows the video mark). */
	public void hanldeThumb(Bitmap bmp, String path) {
		mPath = path;
		boolean video = path != null && path.endsWith(".mp4");
		ImageView picture = mActivity.findViewById(R.id.thumbPicture);
		View videoMark = mActivity.findViewById(R.id.thumbVideo);
		if (picture != null) {
			if (bmp != null) {
				picture.setImageBitmap(bmp);
			}
			picture.setVisibility(bmp != null || !video ? View.VISIBLE : View.GONE);
		}
		if (videoMark != null) {
			videoMark.setVisibility(video ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		XUtils.launchGallery(mActivity);
	}
}
