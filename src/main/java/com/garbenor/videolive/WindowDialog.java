/*
 * Shows a view as a system overlay window instead of an activity dialog. The content view sits
 * centered in a full-screen FrameLayout root that is added directly to WindowManager.
 * setContentView must run before show or findViewById, since both use mContentView.
 * SimpleDialogCreator builds a yes/no message dialog on this class and maps its two buttons to
 * DialogInterface positive and negative.
 */
package com.garbenor.videolive;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;

public class WindowDialog implements DialogInterface {
	Context mContext;
	FrameLayout mRootView;
	WindowManager mWindowManager;
	View mContentView;
	OnDismissListener mOnDismissListener;

	public WindowDialog(Context context) {
		mContext = context;
		mRootView = new FrameLayout(mContext);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(int layoutId) {
		setContentView(SystemUtils.inflate(mContext, layoutId));
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	public View findViewById(int resId) {
		return mContentView.findViewById(resId);
	}

	/**
	 * Without overlay permission it requests the permission, shows a hint toast and returns false
	 * without adding anything. Android O and later need TYPE_APPLICATION_OVERLAY; older releases
	 * use TYPE_SYSTEM_ALERT. The flags keep the window from taking focus and let touches outside
	 * it reach the windows beneath.
	 */
	public boolean show() {
		if (PermissionUtil.hasPermissionOverlays(mContext)) {
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

			mParams.format = PixelFormat.TRANSLUCENT;
			// 窗口的宽高
			mParams.width = XApplication.getScreenWidth();
			mParams.height = XApplication.getScreenHeight();
			mParams.gravity = Gravity.START | Gravity.TOP;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			mRootView.addView(mContentView, lp);
			mWindowManager.addView(mRootView, mParams);
			return true;
		} else {
			PermissionUtil.requestAlertWindowPermission();
			ToastManager.getInstance().show(R.string.permission_tip_overlay);
		}
		return false;
	}

	@Override
	public void dismiss() {
		try {
			if (mRootView != null) {
				mRootView.removeAllViews();
				mWindowManager.removeView(mRootView);
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(this);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads false before show and after dismiss, because the root is not attached then.
	 */
	public boolean isShown() {
		return mRootView.isShown();
	}

	@Override
	public void cancel() {
		dismiss();
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.mOnDismissListener = onDismissListener;
	}

	/**
	 * Collects the message and the button texts. Yes and no default to the app's yes and no
	 * strings.
	 */
	public static class SimpleDialogCreator {

		private Context mContext;

		public LinearLayout mLLBottom;

		public ImageView mIvDivide;

		private String mYes, mNo, mMessage;

		public TextView tvYes;

		public TextView tvNo;

		private DialogInterface.OnClickListener mClickListener;

		public SimpleDialogCreator(Context context) {
			mContext = context;
			mYes = context.getString(R.string.yes);
			mNo = context.getString(R.string.no);
		}

		public SimpleDialogCreator setMessage(int resid) {
			return setMessage(mContext.getString(resid));
		}

		public SimpleDialogCreator setMessage(String message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogCreator setClickListener(DialogInterface.OnClickListener clickListener) {
			mClickListener = clickListener;
			return this;
		}

		public SimpleDialogCreator setYes(String yes) {
			this.mYes = yes;
			return this;
		}

		public SimpleDialogCreator setNo(String no) {
			this.mNo = no;
			return this;
		}

		/**
		 * Builds a new WindowDialog on every call. Its buttons are exposed through the public
		 * fields so callers can restyle them after create. The returned dialog still needs show.
		 */
		public WindowDialog create() {
			final WindowDialog dialog = new WindowDialog(mContext);
			dialog.setContentView(R.layout.layout_dialog);

			TextView tv = (TextView) dialog.findViewById(R.id.tvMessage);
			tv.setText(mMessage);

			tvYes = (TextView) dialog.findViewById(R.id.btnOk);
			tvNo = (TextView) dialog.findViewById(R.id.btnNo);
			mIvDivide = (ImageView) dialog.findViewById(R.id.layout_dialog_divide);
			mLLBottom = (LinearLayout) dialog.findViewById(R.id.layout_dialog_ll_bottom);

			tvYes.setText(mYes);
			tvNo.setText(mNo);

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mClickListener) {
						int resid = v.getId();
						// Any view other than btnOk reports BUTTON_NEGATIVE. The dialog is not
						// dismissed here, so the listener must call dismiss itself.
						mClickListener.onClick(dialog, resid == R.id.btnOk ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
					}
				}
			};
			tvYes.setOnClickListener(onClickListener);
			tvNo.setOnClickListener(onClickListener);

			return dialog;
		}

	}

}
