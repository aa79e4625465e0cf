/*
 * Builds the fill screen's submit button as a text button on the right of the title bar and wraps
 * it in a FillSubmitButtonInterface. The button starts disabled, is passed to every
 * SubmitButtonInitPlugin manager, and is handed to a ViewCheckInfoItemEmptyPlugin registered on
 * the activity. A tap calls requestSubmit. When no view is created, a no-op interface that reports
 * hidden is returned.
 */
package com.garbenor.waiqing.activity.fun;

import android.view.View;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.ViewCheckInfoItemEmptyPlugin;
import com.garbenor.waiqing.ui.ViewHideable;
import com.garbenor.waiqing.utils.WUtils;

public class FillSubmitButtonTitleRightCreator implements FillSubmitButtonCreator{

	/**
	 * Used when there is no view: isShow always returns false and the setters do nothing.
	 */
	public static class EmptyFillSubmitButtonInterface implements FillSubmitButtonInterface{

		@Override
		public boolean isShow() {
			return false;
		}

		@Override
		public void setIsShow(boolean isShow) {
		}
		
		@Override
		public void setText(int resId) {
		}
	}
	
	protected static class TitleRightSubmitButtonInterface extends ViewHideable implements FillSubmitButtonInterface{

		public TitleRightSubmitButtonInterface(View view) {
			super(view);
		}
		
		@Override
		public void setText(int resId) {
			((TextView)mView).setText(resId);
		}		
	}
	
	@Override
	public FillSubmitButtonInterface onCreateSubmitButton(final FillActivity activity){
		TextView tvRight = onCreateView(activity);
		if(tvRight != null){
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.requestSubmit();
				}
			});
			// Init plugins run before the view is disabled, so the disabled state is set after
			// whatever they configure.
			for(SubmitButtonInitPlugin plugin:XApplication.getManagers(SubmitButtonInitPlugin.class)){
				plugin.onInitSubmitButton(tvRight);
			}
			WUtils.setViewEnable(tvRight, false);
			activity.registerPlugin(new ViewCheckInfoItemEmptyPlugin(tvRight));
			return new TitleRightSubmitButtonInterface(tvRight);
		}
		return new EmptyFillSubmitButtonInterface();
	}
	
	/**
	 * Subclasses may override this to place the view elsewhere; returning null yields the empty
	 * interface.
	 */
	protected TextView onCreateView(FillActivity activity){
		return (TextView) activity.getBaseScreen().addTextButtonInTitleRight(R.string.submit);
	}
}
