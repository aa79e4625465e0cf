/*
 * Shows the state of a list's content: the fail view (with its text) or the no-result view.
 * Subclasses decide where these views live.
 */
package com.garbenor.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ContentStatusViewProvider {

	/** Makes the no-result view. */
	public interface NoResultViewProvider {
		View createNoResultView(Context context);
	}

	private NoResultViewProvider mNoResultViewProvider;
	private CharSequence mFailText;
	private CharSequence mNoResultText;

	public void setNoResultViewProvider(NoResultViewProvider provider) {
		mNoResultViewProvider = provider;
	}

	public NoResultViewProvider getNoResultViewProvider() {
		return mNoResultViewProvider;
	}

	public void setFailText(CharSequence text) {
		mFailText = text;
	}

	public CharSequence getFailText() {
		return mFailText;
	}

	public void setNoResultText(CharSequence text) {
		mNoResultText = text;
	}

	public CharSequence getNoResultText() {
		return mNoResultText;
	}

	public abstract void showFailView();

	public abstract void hideFailView();

	public abstract boolean isFailViewVisible();

	public abstract void showNoResultView();

	public abstract void hideNoResultView();

	public abstract boolean isNoResultViewVisible();

	/** Places a status view over the content. */
	public abstract void addContentView(View view, FrameLayout.LayoutParams lp);
}
