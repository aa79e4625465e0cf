/*
 * Template for dialogs with OK and cancel buttons. onCreate calls init, which asks the subclass
 * first to set its content view and then to supply the two buttons, and it attaches itself as
 * their click handler. A click runs the matching hook and then forwards to an optional
 * DialogInterface.OnClickListener with the matching button constant. The class also shows a lazily
 * added progress overlay and can reshape the window into a full-width panel anchored to the
 * bottom.
 */
package com.garbenor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	protected View mBtnOk;
	protected View mBtnCancel;
	protected View mViewXProgressDialog;
	protected DialogInterface.OnClickListener listener;
	/**
	 * Stored from the constructor for subclasses; this class never reads it.
	 */
	protected Object mParam;
	
	public BaseDialog(Context context) {
		this(context,null);
	}
	
	public BaseDialog(Context context,Object param){
		// Every subclass gets the R.style.dialog theme; no constructor here accepts another theme.
		super(context, R.style.dialog);
		mParam = param;
	}

	abstract protected void onSetContentView();
	
	abstract protected View onCreateBtnOK();
	
	abstract protected View onCreateBtnCancel();
	
	private void init(){
		// The content view must exist before the button factories run, since they typically look
		// views up; either factory may return null.
		onSetContentView();
		mBtnOk = onCreateBtnOK();
		mBtnCancel = onCreateBtnCancel();
		if(mBtnOk != null)
			mBtnOk.setOnClickListener(this);
		if(mBtnCancel != null)
			mBtnCancel.setOnClickListener(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	@Override
	public void onClick(View v) {
		int which = 0;
		// If the view is neither button, which stays 0 and the listener is still called.
		if(v.equals(mBtnOk)){
			which = DialogInterface.BUTTON_POSITIVE;
			onBtnOkClicked(v);
		}else if(v.equals(mBtnCancel)){
			which = DialogInterface.BUTTON_NEGATIVE;
			onBtnCancleClicked(v);
		}else
			which = 0;
		
		// The listener runs after the subclass hook, so the hook sees the click first.
		if(this.listener != null)
			this.listener.onClick(this, which);
	}
	
	protected void onBtnOkClicked(View v){};
	
	protected void onBtnCancleClicked(View v){};
	
	public void setOnClickListener(DialogInterface.OnClickListener l){
		this.listener = l;
	}
	
	public void showProgress(){
		showProgress(false);
	}

	public void showProgress(boolean isAutoDismiss) {
		// The first call inflates the overlay and adds it once; later calls only make it visible
		// again.
		if (mViewXProgressDialog == null) {
			mViewXProgressDialog = SystemUtils.inflate(getContext(), R.layout.dialog_progress);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			addContentView(mViewXProgressDialog, lp);
		} else {
			mViewXProgressDialog.setVisibility(View.VISIBLE);
		}
		if (isAutoDismiss) {
			// While auto-dismiss is pending, back and outside touches cannot close the dialog; the
			// overlay hides after 30000 ms (30 s).
			setCancelable(false);
			mViewXProgressDialog.postDelayed(new Runnable() {

				@Override
				public void run() {
					dissmissProgress();
				}
			}, 30000L);
		}
	}
	
	/**
	 * Expects showProgress to have created the overlay already. It always restores cancelable,
	 * whatever the setting was before.
	 */
	public void dissmissProgress(){
		mViewXProgressDialog.setVisibility(View.GONE);
		setCancelable(true);
	}

	/**
	 * Returns this so it can be chained; it animates from the bottom at full width and content
	 * height.
	 */
	public Dialog bottomAnima() {
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}
}
