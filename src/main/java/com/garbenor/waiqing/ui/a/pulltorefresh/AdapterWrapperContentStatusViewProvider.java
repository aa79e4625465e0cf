/*
 * Shows fail and no-result states inside the list through an EmptyViewAdapterWrapper instead of
 * separate overlay views. The wrapper's single empty view is a FrameLayout that stacks the fail
 * view and the no-result view, and the show and hide methods toggle which one is visible. Two
 * flags record which state is shown, so hiding one state keeps the shared empty view while the
 * other is still up. A third flag tells setEmptyText which text view to fill.
 * setNoResultViewProvider must be called for the empty view to be built.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;

public class AdapterWrapperContentStatusViewProvider extends ContentStatusViewProvider{
	
	private EmptyViewAdapterWrapper mAdapterWrapper;
	
	/**
	 * Track visibility independently of the views, which do not exist until the wrapper creates
	 * its empty view.
	 */
	private boolean mFailVisible;
	private boolean mNoResultVisible;
	
	/**
	 * True while the fail state owns the text, so setEmptyText writes into tvFail instead of the
	 * no-result view's tv.
	 */
	private boolean mIsSettingFailText;
	
	/**
	 * Set in onCreateEmptyView and null before it runs, so every use is null-checked.
	 */
	private View mViewFail;
	private View mViewNoResult;
	
	public AdapterWrapperContentStatusViewProvider(EmptyViewAdapterWrapper wrapper) {
		mAdapterWrapper = wrapper;
	}

	@Override
	public void setNoResultViewProvider(NoResultViewProvider provider) {
		super.setNoResultViewProvider(provider);
		mAdapterWrapper.setEmptyViewCreator(new EmptyViewAdapterWrapper.EmptyViewCreator() {
			
			@Override
			public View onCreateEmptyView(Context context) {
				// Both children fill the frame; the fail view starts hidden, so the no-result view
				// shows by default.
				FrameLayout fl = new FrameLayout(context);
				View viewFail = SystemUtils.inflate(context, R.layout.xlibrary_view_fail);
				fl.addView(viewFail,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
																FrameLayout.LayoutParams.MATCH_PARENT));
				
				View viewNoResult = getNoResultViewProvider().createNoResultView(context);
				fl.addView(viewNoResult,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
																	 FrameLayout.LayoutParams.MATCH_PARENT));
				viewFail.setVisibility(View.GONE);
				mViewFail = viewFail;
				mViewNoResult = viewNoResult;
				return fl;
			}
			
			@Override
			public void setEmptyText(View emptyView, CharSequence text) {
				if(mIsSettingFailText){
					((TextView)mViewFail.findViewById(R.id.tvFail)).setText(text);
				}else{
					// A no-result view without a tv child ignores the text.
					TextView tv = emptyView.findViewById(R.id.tv);
					if(tv != null){
						tv.setText(text);
					}
				}
			}
		});
	}

	@Override
	public void showFailView() {
		mFailVisible = true;
		mIsSettingFailText = true;
		mAdapterWrapper.setEmptyText(getFailText());
		// If the wrapper does not show its empty view by itself, it is shown here.
		if(!mAdapterWrapper.isAutoShowEmpty()){
			mAdapterWrapper.showEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideFailView() {
		mFailVisible = false;
		// The empty view is shared, so it is hidden only when the no-result state is not also
		// showing.
		if(!mAdapterWrapper.isAutoShowEmpty() && !mNoResultVisible){
			mAdapterWrapper.hideEmptyView();
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isFailViewVisible() {
		return mFailVisible;
	}

	@Override
	public void setFailText(CharSequence text) {
		super.setFailText(text);
		// While hidden, the text is only stored by super; showFailView reads it back through
		// getFailText.
		if(mFailVisible){
			mIsSettingFailText = true;
			mAdapterWrapper.setEmptyText(text);
		}
	}

	@Override
	public void showNoResultView() {
		mNoResultVisible = true;
		mIsSettingFailText = false;
		mAdapterWrapper.setEmptyText(getNoResultText());
		if(!mAdapterWrapper.isAutoShowEmpty()){
			mAdapterWrapper.showEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.VISIBLE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideNoResultView() {
		mNoResultVisible = false;
		// Mirrors hideFailView: the shared empty view is kept while the fail state is visible.
		if(!mAdapterWrapper.isAutoShowEmpty() && !mFailVisible){
			mAdapterWrapper.hideEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mNoResultVisible;
	}

	@Override
	public void setNoResultText(CharSequence text) {
		super.setNoResultText(text);
		// Pushed to the view only while the no-result state is visible; showNoResultView picks up
		// the stored text otherwise.
		if(mNoResultVisible){
			mIsSettingFailText = false;
			mAdapterWrapper.setEmptyText(text);
		}
	}

	/**
	 * Left empty because the status views live inside the adapter's empty view, not in the content
	 * layout.
	 */
	@Override
	public void addContentView(View view, FrameLayout.LayoutParams lp) {
	}
	
	

}
