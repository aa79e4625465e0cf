/*
 * Pages through pictures (extras: the address to show first, and the list of addresses; or a
 * PicProvider a subclass makes). Each page's picture loads with the image loader; subclasses hear
 * of each page's view and of each finished load.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.im.ui.activity.PicProvider;
import com.garbenor.waiqing.im.ui.activity.SimpleProtocolProvider;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LookPhotosActivity2 extends BaseActivity implements ImageLoadingListener {

	private PicProvider mPicProvider;

	public static void launch(Activity activity, String current, ArrayList<String> pics) {
		Intent intent = new Intent(activity, LookPhotosActivity2.class);
		if (pics == null) {
			pics = new ArrayList<String>();
			pics.add(current);
		}
		intent.putExtra("current", current);
		intent.putExtra("pics", pics);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicProvider = onCreatePicProvider();
		ViewPager vp = findViewById(R.id.vp);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPicProvider.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				String url = mPicProvider.getUrl(position);
				onInitImageView(iv, position, url);
				container.addView(iv);
				XApplication.getImageLoader().displayImage(url, iv, LookPhotosActivity2.this);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		String current = getIntent().getStringExtra("current");
		for (int i = 0; current != null && i < mPicProvider.getCount(); i++) {
			if (current.equals(mPicProvider.getUrl(i))) {
				vp.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_viewpager;
	}

	@SuppressWarnings("unchecked")
	protected PicProvider onCreatePicProvider() {
		ArrayList<String> pics = (ArrayList<String>) getIntent().getSerializableExtra("pics");
		return new SimpleProtocolProvider<String>(pics == null ? new ArrayList<String>() : pics);
	}

	public PicProvider getPicProvider() {
		return mPicProvider;
	}

	public void onInitImageView(ImageView iv, int position, String url) {
	}

	/** The address to load the full picture from (a thumbnail's suffix dropped). */
	public String useOriginal(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf("@");
		return i > 0 ? url.substring(0, i) : url;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
