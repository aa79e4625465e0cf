/*
 * The frame of a field-work screen (view id xscreen_view): an optional head view on top, the
 * screen's content in the middle and, when asked for, the bottom bar of tab buttons.
 */
package com.garbenor.waiqing.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.core.R;

import it.sephiroth.android.library.widget.HListView;

public class XScreenView extends LinearLayout{

	public static class XScreenLayoutParams extends LinearLayout.LayoutParams{
		public XScreenLayoutParams(int width,int height){
			super(width, height);
		}
	}

	private View mHeadView;
	private HListView mTabButtonView;

	public XScreenView(Context context){
		this(context, null);
	}

	public XScreenView(Context context,AttributeSet attrs){
		super(context, attrs);
		setOrientation(VERTICAL);
		if(getId() == View.NO_ID){
			setId(R.id.xscreen_view);
		}
	}

	/** Puts view on top, in place of an earlier head view. */
	public void setHeadView(View view,XScreenLayoutParams lp){
		if(mHeadView != null){
			removeView(mHeadView);
		}
		mHeadView = view;
		if(view != null){
			addView(view, 0, lp);
		}
	}

	public View getHeadView(){
		return mHeadView;
	}

	/** The bottom tab button bar, added on first call. */
	public View addTabButtonView(){
		if(mTabButtonView == null){
			mTabButtonView = new HListView(getContext());
			mTabButtonView.setId(R.id.hlv);
			addView(mTabButtonView, new XScreenLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.tab_button_height)));
		}
		return mTabButtonView;
	}
}
