/*
 * Pages through photos (paths or urls, extra "pics"), starting at the one in extra "pic".
 */
package com.garbenor.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class LookPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static void launch(Activity activity, String currentPic, ArrayList<String> pics) {
		Intent it = new Intent(activity, LookPhotosActivity.class);
		it.putExtra("pic", currentPic);
		it.putExtra("pics", pics);
		activity.startActivity(it);
	}

	protected ViewPager mViewPager;
	protected List<Object> mPics = new ArrayList<Object>();
	private PagerAdapter mAdapter;

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView right = new TextView(this);
		right.setTextColor(Color.WHITE);
		right.setOnClickListener(this);
		getBaseScreen().addViewInTitleRight(right, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
				getBaseScreen().getTitleRightTextButtonRightMargin(), 0);
		mViewTitleRight = right;

		ArrayList<String> pics = getIntent().getStringArrayListExtra("pics");
		if (pics != null) {
			mPics.addAll(pics);
		}
		mViewPager = new ViewPager(this);
		mViewPager.setBackgroundColor(Color.BLACK);
		addCoverView().addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewPager.addOnPageChangeListener(this);
		reload();
		int index = mPics.indexOf(getIntent().getStringExtra("pic"));
		if (index > 0) {
			mViewPager.setCurrentItem(index, false);
		}
		updateTitle();
	}

	/** Shows mPics again (after it changed); finishes when it is empty. */
	public void reload() {
		if (mPics.isEmpty()) {
			finish();
			return;
		}
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String pic = String.valueOf(mPics.get(position));
				XApplication.setBitmap(iv, FileHelper.getUrl(pic), 0);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		updateTitle();
	}

	private void updateTitle() {
		if (mTextViewTitle != null && !mPics.isEmpty()) {
			mTextViewTitle.setText((mViewPager.getCurrentItem() + 1) + "/" + mPics.size());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTitle();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
