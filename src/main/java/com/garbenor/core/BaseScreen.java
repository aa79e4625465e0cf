/*
 * The frame around a screen's own layout: the title bar (title text, back button, buttons on the
 * right), the progress dialog, and the fail / no-result / network-error views laid over the
 * content. Subclasses restyle the parts through the on... and create... hooks.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseScreen {

	protected final Activity mActivity;
	protected final Context mContext;
	protected final BaseActivity.BaseAttribute mBaseAttribute;

	protected RelativeLayout mViewTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;
	protected View mViewTitleRight;
	protected FrameLayout mContentLayout;

	private Creator<Void, View> mTitleRightParentProvider;
	private ProgressDialog mProgressDialog;
	private int mProgressCount;
	private boolean mProgressFocusable = true;
	private TextView mFailView;
	private TextView mNoResultView;
	private String mFailText;
	private int mNoResultTextId;

	public BaseScreen(Activity activity, BaseActivity.BaseAttribute attribute) {
		mActivity = activity;
		mContext = activity;
		mBaseAttribute = attribute == null ? new BaseActivity.BaseAttribute() : attribute;
	}

	/** Sets the content view (the attribute's layout under the title bar) and builds the title. */
	public void onCreate() {
		BaseActivity.BaseAttribute a = mBaseAttribute;
		if (a.mSetContentView) {
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			if (a.mHasTitle) {
				mViewTitle = new RelativeLayout(mContext);
				mViewTitle.setBackgroundColor(Color.rgb(0x2b, 0x8a, 0xe8));
				root.addView(mViewTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			}
			mContentLayout = new FrameLayout(mContext);
			root.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			if (a.mActivityLayoutId != 0) {
				LayoutInflater.from(mContext).inflate(a.mActivityLayoutId, mContentLayout, true);
			}
			mActivity.setContentView(root);
		}
		if (mViewTitle != null) {
			initTitle();
		}
	}

	public void onDestory() {
		dismissAllXProgressDialog();
	}

	public void initTitle() {
		BaseActivity.BaseAttribute a = mBaseAttribute;
		String title = a.mTitleText;
		if (title == null && a.mTitleTextStringId != 0) {
			title = mContext.getString(a.mTitleTextStringId);
		}
		mTextViewTitle = onCreateTitleTextView(title);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mViewTitle.addView(mTextViewTitle, lp);
		if (a.mAddBackButton) {
			mButtonBack = onCreateTitleBackButton();
			mViewTitle.addView(mButtonBack, onCreateBackButtonLayoutParams());
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onBackPressed();
				}
			});
		}
	}

	public boolean hasTitle() {
		return mViewTitle != null;
	}

	public TextView onCreateTitleTextView(String text) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setSingleLine();
		tv.setText(text);
		return tv;
	}

	/** An image of the back arrow; screens that hide or show it take it as an ImageView. */
	public View onCreateTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(com.garbenor.library.R.drawable.nav_back);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setPadding(dp(12), 0, dp(12), 0);
		return iv;
	}

	public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		return lp;
	}

	/** The frame holding the screen's own layout (null when the screen set its content itself). */
	public FrameLayout getContentLayout() {
		return mContentLayout;
	}

	public RelativeLayout getViewTitle() {
		return mViewTitle;
	}

	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	public View getButtonBack() {
		return mButtonBack;
	}

	public View getViewTitleRight() {
		return mViewTitleRight;
	}

	public void setTitle(CharSequence title) {
		if (mTextViewTitle != null) {
			mTextViewTitle.setText(title);
		}
	}

	public int getTitleRightTextButtonRightMargin() {
		return dp(10);
	}

	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}

	public int getTitleRightImageButtonRightMargin() {
		return dp(10);
	}

	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}

	public View createTitleRightTextButton(int strId) {
		TextView tv = new TextView(mContext);
		tv.setText(strId);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public View createTitleRightImageButton(int iconId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(iconId);
		return iv;
	}

	public View addTextButtonInTitleRight(int strId) {
		View v = createTitleRightTextButton(strId);
		addViewInTitleRight(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
				getTitleRightTextButtonRightMargin(), getTitleRightTextButtonTopMargin());
		return v;
	}

	public View addImageButtonInTitleRight(int iconId) {
		View v = createTitleRightImageButton(iconId);
		addViewInTitleRight(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
				getTitleRightImageButtonRightMargin(), getTitleRightImageButtonTopMargin());
		return v;
	}

	/** A provider given here places the right-hand views instead of the title bar. */
	public void setViewTitleRightParentProvider(Creator<Void, View> provider) {
		mTitleRightParentProvider = provider;
	}

	public void addViewInTitleRight(View v, int width, int height, int rightMargin, int topMargin) {
		mViewTitleRight = v;
		if (mTitleRightParentProvider != null) {
			mTitleRightParentProvider.createObject(v);
			return;
		}
		if (mViewTitle == null) {
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (topMargin == 0) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		lp.rightMargin = rightMargin;
		lp.topMargin = topMargin;
		mViewTitle.addView(v, lp);
	}

	// ---------------- progress ----------------

	public Context getDialogContext() {
		return mActivity.getParent() != null ? mActivity.getParent() : mActivity;
	}

	public void setIsXProgressFocusable(boolean focusable) {
		mProgressFocusable = focusable;
	}

	/** Shows the progress dialog; each show needs one dismiss. */
	public void showXProgressDialog(String msg) {
		mProgressCount++;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getDialogContext());
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setCancelable(mProgressFocusable);
		mProgressDialog.setMessage(msg == null ? "" : msg);
		if (!mProgressDialog.isShowing() && !mActivity.isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void setXProgressText(String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
		}
	}

	public void dismissXProgressDialog() {
		if (mProgressCount > 0) {
			mProgressCount--;
		}
		if (mProgressCount == 0 && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void dismissAllXProgressDialog() {
		mProgressCount = 0;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public boolean isXProgressDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	// ---------------- cover views ----------------

	/** A layer over the content, for views that cover it. */
	public FrameLayout addCoverView() {
		FrameLayout cover = new FrameLayout(mContext);
		FrameLayout parent = mContentLayout != null ? mContentLayout : (FrameLayout) mActivity.findViewById(android.R.id.content);
		parent.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return cover;
	}

	private TextView createTipView() {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setClickable(false);
		addCoverView().addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return tv;
	}

	public void setFailText(String text) {
		mFailText = text;
		if (mFailView != null) {
			mFailView.setText(text);
		}
	}

	public void showFailView() {
		if (mFailView == null) {
			mFailView = createTipView();
		}
		mFailView.setText(TextUtils.isEmpty(mFailText) ? "" : mFailText);
		mFailView.setVisibility(View.VISIBLE);
	}

	public void hideFailView() {
		if (mFailView != null) {
			mFailView.setVisibility(View.GONE);
		}
	}

	public void showNetworkErrorTip() {
		showFailView();
	}

	public void setNoResultTextId(int id) {
		mNoResultTextId = id;
	}

	public void showNoResultView() {
		if (mNoResultView == null) {
			mNoResultView = createTipView();
		}
		if (mNoResultTextId != 0) {
			mNoResultView.setText(mNoResultTextId);
		}
		mNoResultView.setVisibility(View.VISIBLE);
	}

	public void hideNoResultView() {
		if (mNoResultView != null) {
			mNoResultView.setVisibility(View.GONE);
		}
	}

	// ---------------- dialogs ----------------

	public Dialog createYesNoDialog(Context context, String strPositive, String strNegative, String strMessage,
			int iId, String strTitle, DialogInterface.OnClickListener l) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(strMessage).setPositiveButton(strPositive, l);
		if (strNegative != null) {
			b.setNegativeButton(strNegative, l);
		}
		if (strTitle != null) {
			b.setTitle(strTitle);
		}
		return b.create();
	}

	/** A dialog with message msgResId and buttons okResId / cancelResId, shown. */
	public Dialog showYesNoDialog(int msgResId, int okResId, int cancelResId, DialogInterface.OnClickListener l) {
		Dialog d = createYesNoDialog(getDialogContext(), mContext.getString(okResId), mContext.getString(cancelResId),
				mContext.getString(msgResId), 0, null, l);
		d.show();
		return d;
	}

	public Dialog showYesNoDialog(String message, DialogInterface.OnClickListener l) {
		Dialog d = createYesNoDialog(getDialogContext(), mContext.getString(android.R.string.ok),
				mContext.getString(android.R.string.cancel), message, 0, null, l);
		d.show();
		return d;
	}

	protected int dp(float v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
