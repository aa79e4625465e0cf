/*
 * Lets EditTexts inside list rows take input only on demand. Each managed field starts unfocusable
 * so touches reach the list, and a click makes it focusable, focuses it and opens the soft
 * keyboard. The helper listens to the keyboard through InputMethodHelper. When the keyboard opens,
 * the registered Hideables are hidden; when it closes, the last focused field is made unfocusable
 * again and the Hideables are shown. Only one field at a time is tracked.
 */
package com.garbenor.duijiang.infoitem;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.InputMethodHelper.OnInputMethodListener;
import com.garbenor.waiqing.ui.ViewHideable;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewHideable;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class EditTextInListViewHelper implements OnInputMethodListener{

	/**
	 * Null until the first Hideable is added; every entry is hidden when the keyboard opens and
	 * shown when it closes.
	 */
	private List<Hideable> mViewsHideWhenSoftInputOpen;
	
	/**
	 * The field that last gained focus by a click; reset to null when the keyboard closes.
	 */
	private EditText mLastFocus;
	
	public EditTextInListViewHelper(BaseActivity activity) {
		InputMethodHelper imh = new InputMethodHelper();
		imh.startListen(activity, this);
	}
	
	public EditTextInListViewHelper setTabButtonListView(HListView lvTabButton){
		if(lvTabButton != null){
			addHideableWhenSoftInputOpen(new TabButtonViewHideable(lvTabButton));
		}
		return this;
	}
	
	public EditTextInListViewHelper addViewHideWhenSoftInputOpen(View v){
		if(v != null){
			addHideableWhenSoftInputOpen(new ViewHideable(v));
		}
		return this;
	}
	
	public EditTextInListViewHelper addHideableWhenSoftInputOpen(Hideable h){
		if(h != null){
			if(mViewsHideWhenSoftInputOpen == null){
				mViewsHideWhenSoftInputOpen = new ArrayList<Hideable>();
			}
			mViewsHideWhenSoftInputOpen.add(h);
		}
		return this;
	}
	
	@SuppressWarnings("deprecation")
	public void manageEditText(final EditText et){
		// Starting unfocusable means a tap fires the click listener below instead of focusing the
		// field directly.
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);
		et.setOnTouchListener(new HandleScrollTouchListener(et));
		et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When switching fields, the previous one loses focus and touch-focusability, so
				// only the clicked field stays editable.
				if(mLastFocus != null && mLastFocus != v){
					mLastFocus.setFocusableInTouchMode(false);
					mLastFocus.clearFocus();
				}
				final EditText et = (EditText) v;
				// Computed before mLastFocus is overwritten, so only the first click on a field
				// moves the cursor; repeated clicks keep the user's cursor position.
				boolean changed = mLastFocus != et;
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager) 
						XApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
				mLastFocus = et;
				
				if(changed){//newly focused: reset the cursor and move it to the end
					// Posted so it runs after the focus request and keyboard request have been
					// handled.
					et.post(new Runnable() {
						
						@Override
						public void run() {
							et.setCursorVisible(false);
							et.setCursorVisible(true);
							et.setSelection(et.length());
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onInputMethodOpend() {
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable v : mViewsHideWhenSoftInputOpen){
				v.setIsShow(false);
			}
		}
	}

	@Override
	public void onInputMethodClosed() {
		if(mLastFocus != null){
			mLastFocus.clearFocus();
			mLastFocus.setFocusableInTouchMode(false);
			mLastFocus.setFocusable(false);
			mLastFocus.setCursorVisible(false);
			mLastFocus = null;
		}
		
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable v : mViewsHideWhenSoftInputOpen){
				v.setIsShow(true);
			}
		}
	}
	
	private static class HandleScrollTouchListener implements View.OnTouchListener {
		EditText et;

		public HandleScrollTouchListener(EditText et) {
			this.et = et;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final Rect bounds = new Rect();
				// Takes the bounds of the last line; if its bottom lies below the view's height,
				// the text overflows and can scroll. For example, with a height of 200 and a
				// bottom of 260, the parent is asked not to take the gesture.
				et.getLineBounds(et.getLineCount() - 1, bounds);
				if (bounds.bottom > et.getHeight()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			// Returning false lets the EditText's normal touch and click handling continue.
			return false;

		}
	}
}
