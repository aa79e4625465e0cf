/*
 * Picks photos from the device's gallery for a form's photo item. Extras in: "input_selects" (the
 * gallery paths chosen last time, shown ticked) and "maxchoosecount" (how many may be ticked).
 * Tapping a photo ticks or unticks it; OK answers with the whole selection: "pics" (a NameObject
 * per photo, its id the file path), "orignal_paths" (gallery path to that NameObject) and
 * "from_camera" false.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ChoosePhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<String> mPaths = new ArrayList<String>();
	private final LinkedHashSet<String> mSelects = new LinkedHashSet<String>();
	private int mMaxCount;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxCount = getIntent().getIntExtra("maxchoosecount", Integer.MAX_VALUE);
		ArrayList<String> inputs = getIntent().getStringArrayListExtra("input_selects");
		if (inputs != null) {
			mSelects.addAll(inputs);
		}
		loadGalleryPaths();
		addTextButtonInTitleRight(R.string.ok);

		final int size = WUtils.dipToPixel(100);
		GridView gv = new GridView(this);
		gv.setNumColumns(GridView.AUTO_FIT);
		gv.setColumnWidth(size);
		gv.setOnItemClickListener(this);
		gv.setAdapter(mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(parent.getContext());
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				String path = mPaths.get(position);
				XApplication.setBitmap(iv, "file://" + path, 0);
				iv.setColorFilter(mSelects.contains(path) ? 0x66007aff : Color.TRANSPARENT);
				return iv;
			}
		});
		addCoverView().addView(gv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void loadGalleryPaths() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (c != null && c.moveToNext()) {
				mPaths.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mPaths.get(position);
		if (mSelects.contains(path)) {
			mSelects.remove(path);
		} else if (mSelects.size() < mMaxCount) {
			mSelects.add(path);
		} else {
			mToastManager.show(getString(R.string.photo_add_limit, mMaxCount));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		ArrayList<NameObject> pics = new ArrayList<NameObject>();
		HashMap<String, NameObject> originals = new HashMap<String, NameObject>();
		for (String path : mSelects) {
			NameObject no = new NameObject(path);
			pics.add(no);
			originals.put(path, no);
		}
		Intent data = new Intent();
		data.putExtra("pics", pics);
		data.putExtra("orignal_paths", originals);
		data.putExtra("from_camera", false);
		setResult(RESULT_OK, data);
		finish();
	}
}
