/*
 * The focus frame drawn where the user tapped: focusing, focused or failed.
 */
package com.garbenor.videolive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FocusRectangle extends View {

	public FocusRectangle(Context context) {
		super(context);
	}

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showStart() {
		setAlpha(0.6f);
		setVisibility(VISIBLE);
	}

	public void showSuccess() {
		setAlpha(1f);
	}

	public void showFail() {
		setAlpha(0.3f);
	}

	public void clear() {
		setVisibility(INVISIBLE);
	}
}
