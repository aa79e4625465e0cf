/*
 * Full-screen viewer over a gallery screen: shows one picture (a video shows its frame and plays
 * on tap), and a fling moves to the next or previous medium of the screen's list. Back closes it.
 */
package com.garbenor.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewImageActivityPlugin extends ActivityPlugin<BaseActivity> {

	/** Normal: browsing the screen's list; LookBack: looking at a file just taken. */
	public enum Mode {
		Normal, LookBack
	}

	public static ViewImageActivityPlugin get(BaseActivity activity) {
		for (ViewImageActivityPlugin p : activity.getPlugins(ViewImageActivityPlugin.class)) {
			return p;
		}
		ViewImageActivityPlugin p = new ViewImageActivityPlugin();
		activity.registerPlugin(p);
		return p;
	}

	public static void launch(BaseGalleryActivity activity, int position, View view) {
		get(activity).setMode(Mode.Normal).show(position);
	}

	/** The screen's list changed: the viewer keeps its file if still there, else closes. */
	public static void notifyDataSetChanged(BaseActivity activity) {
		for (ViewImageActivityPlugin p : activity.getPlugins(ViewImageActivityPlugin.class)) {
			p.onDataChanged();
		}
	}

	public static boolean dispatchTouchEvent(BaseActivity activity, MotionEvent ev) {
		for (ViewImageActivityPlugin p : activity.getPlugins(ViewImageActivityPlugin.class)) {
			return p.onTouch(ev);
		}
		return false;
	}

	private Mode mMode = Mode.Normal;
	private ImageView mImageView;
	private String mPath;
	private GestureDetector mDetector;

	public ViewImageActivityPlugin setMode(Mode mode) {
		mMode = mode;
		return this;
	}

	public Mode getMode() {
		return mMode;
	}

	public String getShownPath() {
		return isShown() ? mPath : null;
	}

	public boolean isShown() {
		return mImageView != null && mImageView.getParent() != null;
	}

	private List<IMedia> medias() {
		if (mActivity instanceof BaseGalleryActivity) {
			synchronized (((BaseGalleryActivity) mActivity).mListImages) {
				return new ArrayList<IMedia>(((BaseGalleryActivity) mActivity).mListImages);
			}
		}
		return new ArrayList<IMedia>();
	}

	public void show(int position) {
		List<IMedia> list = medias();
		if (position >= 0 && position < list.size()) {
			show(list.get(position).getDataPath());
		}
	}

	public void show(String path) {
		mPath = path;
		if (mImageView == null) {
			mImageView = new ImageView(mActivity);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setBackgroundColor(0xff000000);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPath != null && GalleryUtils.getMediaType(mPath).startsWith("video/")) {
						GalleryUtils.playVideo(mActivity, mPath);
					}
				}
			});
			mDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					move(vx < 0 ? 1 : -1);
					return true;
				}
			});
		}
		if (mImageView.getParent() == null) {
			ViewGroup root = mActivity instanceof BaseGalleryActivity ? ((BaseGalleryActivity) mActivity).getRootView()
					: (ViewGroup) mActivity.getWindow().getDecorView();
			root.addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			root.setVisibility(View.VISIBLE);
		}
		mImageView.setImageBitmap(load(path));
	}

	private static Bitmap load(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (GalleryUtils.getMediaType(path).startsWith("video/")) {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, o);
	}

	/** Shows the medium step places after (or before) the shown one. */
	void move(int step) {
		List<IMedia> list = medias();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDataPath() != null && list.get(i).getDataPath().equals(mPath)) {
				int j = i + step;
				if (j >= 0 && j < list.size()) {
					show(list.get(j).getDataPath());
				}
				return;
			}
		}
	}

	void onDataChanged() {
		if (!isShown() || mMode == Mode.LookBack) {
			return;
		}
		for (IMedia m : medias()) {
			if (mPath != null && mPath.equals(m.getDataPath())) {
				return;
			}
		}
		hide();
	}

	boolean onTouch(MotionEvent ev) {
		return isShown() && mDetector != null && mDetector.onTouchEvent(ev);
	}

	public void hide() {
		if (mImageView != null && mImageView.getParent() != null) {
			((ViewGroup) mImageView.getParent()).removeView(mImageView);
		}
	}

	@Override
	public boolean onBackPressed() {
		if (isShown()) {
			hide();
			if (mMode == Mode.LookBack) {
				mActivity.finish();
			}
			return true;
		}
		return super.onBackPressed();
	}
}
