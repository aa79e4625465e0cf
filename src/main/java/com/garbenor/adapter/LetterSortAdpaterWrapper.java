/*
 * Shows a list sorted by first letter with a letter header row before each letter group.
 * The wrapped adapter gives each row's name (getItemName) and whether it is a top row (kept
 * before all letters).
 */
package com.garbenor.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterSortAdpaterWrapper extends BaseAdapter {

	public interface LetterSortInterface extends ListAdapter {
		boolean isTop(int position);

		String getItemName(int position);
	}

	private final LetterSortInterface mAdapter;
	/** Each row: >= 0 an item position, < 0 a header for letter -(value+1). */
	private final List<Integer> mRows = new ArrayList<Integer>();

	public LetterSortAdpaterWrapper(LetterSortInterface adapter) {
		mAdapter = adapter;
		build();
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				build();
				notifyDataSetChanged();
			}
		});
	}

	public static char getLetter(String name) {
		if (name == null || name.length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(PinyinUtils.getFirstLetter(name));
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	private void build() {
		mRows.clear();
		int n = mAdapter.getCount();
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (mAdapter.isTop(i)) {
				mRows.add(i);
			} else {
				rest.add(i);
			}
		}
		java.util.Collections.sort(rest, (a, b) -> {
			char la = getLetter(mAdapter.getItemName(a)), lb = getLetter(mAdapter.getItemName(b));
			if (la != lb) {
				return la == '#' ? 1 : lb == '#' ? -1 : la - lb;
			}
			return a - b;
		});
		char last = 0;
		for (int i : rest) {
			char l = getLetter(mAdapter.getItemName(i));
			if (l != last) {
				mRows.add(-(l + 1));
				last = l;
			}
			mRows.add(i);
		}
	}

	/** The row of the header of letter, or -1. */
	public int getLetterPosition(char letter) {
		return mRows.indexOf(-(letter + 1));
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		int r = mRows.get(position);
		return r >= 0 ? mAdapter.getItem(r) : String.valueOf((char) (-r - 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int r = mRows.get(position);
		return r >= 0 ? mAdapter.getItemViewType(r) : mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		int r = mRows.get(position);
		return r >= 0 && mAdapter.isEnabled(r);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int r = mRows.get(position);
		if (r >= 0) {
			return mAdapter.getView(r, convertView, parent);
		}
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		tv.setText(String.valueOf((char) (-r - 1)));
		tv.setBackgroundColor(Color.rgb(0xec, 0xec, 0xec));
		tv.setTextColor(Color.DKGRAY);
		int p = (int) (8 * parent.getResources().getDisplayMetrics().density);
		tv.setPadding(p * 2, p / 2, p, p / 2);
		return tv;
	}
}
