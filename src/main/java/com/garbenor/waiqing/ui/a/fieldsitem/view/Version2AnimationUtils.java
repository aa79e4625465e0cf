/*
 * Animations of the second form style. NameContentEmptyAnimator moves a field's name between its
 * two states: shown large while the field is empty, shrunk to a small label once it holds text.
 * It remembers per field id whether the field was empty, so a row animates only when that
 * changes, not every time it is redrawn.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class Version2AnimationUtils{

	private static final float SMALL_SCALE = 0.8f;
	private static final long DURATION = 200;

	public static class NameContentEmptyAnimator{

		/** Animates the name of the field it is set to as its text changes. */
		public class PlayAnimTextWatcher implements TextWatcher{
			private String mId;
			private View mNameView;

			public void set(String id,View nameView){
				mId = id;
				mNameView = nameView;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mId != null && mNameView != null){
					checkPlayAnimation(s, mId, mNameView);
				}
			}
		}

		private final Map<String, Boolean> mEmptyStates = new HashMap<String, Boolean>();

		public PlayAnimTextWatcher createTextWatcher(){
			return new PlayAnimTextWatcher();
		}

		/** Puts the name in the state for content, animating when the field's state changed. */
		public void checkPlayAnimation(CharSequence content,String id,View nameView){
			boolean empty = TextUtils.isEmpty(content);
			Boolean last = mEmptyStates.put(id, empty);
			float scale = empty ? 1f : SMALL_SCALE;
			nameView.setPivotX(0);
			if(last == null || last == empty){
				nameView.animate().cancel();
				nameView.setScaleX(scale);
				nameView.setScaleY(scale);
			}else{
				nameView.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
			}
		}
	}
}
