package com.garbenor.common.menu;

import com.garbenor.core.XApplication;

/** One entry of a menu: an id (number or text) and a text (or a string resource). */
public class Menu {

	private final int mId;
	private final String mStringId;
	private final int mTextResId;
	private final CharSequence mText;

	public Menu(int id, int textResId) {
		mId = id;
		mStringId = String.valueOf(id);
		mTextResId = textResId;
		mText = null;
	}

	public Menu(int id, CharSequence text) {
		mId = id;
		mStringId = String.valueOf(id);
		mTextResId = 0;
		mText = text;
	}

	public Menu(String id, CharSequence text) {
		int n = 0;
		try {
			n = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			// a text id has no number
		}
		mId = n;
		mStringId = id;
		mTextResId = 0;
		mText = text;
	}

	public int getId() {
		return mId;
	}

	/** The id as given (text ids included). */
	public String getStringId() {
		return mStringId;
	}

	public CharSequence getText() {
		return mText != null ? mText : XApplication.getApplication().getString(mTextResId);
	}

	@Override
	public String toString() {
		return String.valueOf(getText());
	}
}
