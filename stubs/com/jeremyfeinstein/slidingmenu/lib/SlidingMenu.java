/*
 * Stand-in for the SlidingMenu library (not served): a layout holding the content (above) and a
 * menu (behind) that slides in from the left or right. Opening and closing place the menu
 * without a drag gesture; the canvas transformers are applied with the open fraction.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final AboveFrame mAbove;
	private final FrameLayout mBehind;
	private final FrameLayout mSecondary;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private OnOpenListener mOnOpen;
	private OnOpenedListener mOnOpened;
	private OnCloseListener mOnClose;
	private OnClosedListener mOnClosed;

	public SlidingMenu(Context context) {
		this(context, (AttributeSet) null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new BehindFrame(context);
		mSecondary = new BehindFrame(context);
		mAbove = new AboveFrame(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(GONE);
		mSecondary.setVisibility(GONE);
	}

	public SlidingMenu(Activity activity, int slideStyle) {
		this(activity);
		attachToActivity(activity, slideStyle);
	}

	/** Moves the activity's content into this layout (above) and puts it in the window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		if (child != null) {
			content.removeView(child);
			setContent(child);
		}
		content.addView(this);
	}

	/** The content frame. It never scrolls aside here; setIsScroll only records the wish. */
	public class AboveFrame extends FrameLayout {
		private boolean mIsScroll = true;

		AboveFrame(Context c) {
			super(c);
		}

		public void setIsScroll(boolean scroll) {
			mIsScroll = scroll;
		}

		public boolean isScroll() {
			return mIsScroll;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mAboveTransformer != null) {
				canvas.save();
				mAboveTransformer.transformCanvas(canvas, mMenuShowing ? 1f : 0f);
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}

	private class BehindFrame extends FrameLayout {
		BehindFrame(Context c) {
			super(c);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mBehindTransformer != null) {
				canvas.save();
				mBehindTransformer.transformCanvas(canvas, mMenuShowing ? 1f : 0f);
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}

	private static void setChild(FrameLayout f, View v) {
		f.removeAllViews();
		if (v != null) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			f.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setContent(View v) {
		setChild(mAbove, v);
	}

	public void setContent(int layoutId) {
		setContent(View.inflate(getContext(), layoutId, null));
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	public void setMenu(View v) {
		setChild(mBehind, v);
	}

	public void setMenu(int layoutId) {
		setMenu(View.inflate(getContext(), layoutId, null));
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public void setSecondaryMenu(View v) {
		setChild(mSecondary, v);
	}

	public AboveFrame getAboveView() {
		return mAbove;
	}

	public View getBehindView() {
		return mBehind;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setTouchModeBehind(int mode) {
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	/** How much of the content stays visible while the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		placeMenu();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		setBehindOffset(getWidth() - width);
	}

	public int getBehindOffset() {
		return mBehindOffset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setShadowWidth(int width) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindScrollScale(float f) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mBehindTransformer = t;
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		mAboveTransformer = t;
	}

	public void setOnOpenListener(OnOpenListener l) {
		mOnOpen = l;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOnOpened = l;
	}

	public void setOnCloseListener(OnCloseListener l) {
		mOnClose = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mOnClosed = l;
	}

	private void placeMenu() {
		for (FrameLayout f : new FrameLayout[] { mBehind, mSecondary }) {
			LayoutParams lp = (LayoutParams) f.getLayoutParams();
			lp.leftMargin = f == mBehind && mMode != RIGHT ? 0 : mBehindOffset;
			lp.rightMargin = f == mBehind && mMode != RIGHT ? mBehindOffset : 0;
			f.setLayoutParams(lp);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (mMenuShowing || !mSlidingEnabled) {
			return;
		}
		if (mOnOpen != null) {
			mOnOpen.onOpen();
		}
		mMenuShowing = true;
		placeMenu();
		mBehind.setVisibility(VISIBLE);
		mBehind.bringToFront();
		invalidate();
		if (mOnOpened != null) {
			mOnOpened.onOpened();
		}
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		mMenuShowing = true;
		placeMenu();
		mSecondary.setVisibility(VISIBLE);
		mSecondary.bringToFront();
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		if (!mMenuShowing) {
			return;
		}
		if (mOnClose != null) {
			mOnClose.onClose();
		}
		mMenuShowing = false;
		mBehind.setVisibility(GONE);
		mSecondary.setVisibility(GONE);
		invalidate();
		if (mOnClosed != null) {
			mOnClosed.onClosed();
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}
}
