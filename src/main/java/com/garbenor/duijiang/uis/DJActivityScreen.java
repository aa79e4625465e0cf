/*
 * Customizes the shared activity screen for this app: it pads the title-bar back button, sets
 * fixed right-button margins in dp converted to pixels, and builds yes/no dialogs as XDialog.
 */
package com.garbenor.duijiang.uis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.tencent.qcloud.suixinbo.XDialog;

public class DJActivityScreen extends ActivityScreen{

	public DJActivityScreen(Activity activity, BaseActivity.BaseAttribute parameter) {
		super(activity, parameter);
	}
	
	@Override
	public View onCreateTitleBackButton() {
		View view = super.onCreateTitleBackButton();
		// 8 dp in pixels. Horizontal padding is doubled, so the button gets 16 dp left and right
		// and 8 dp top and bottom.
		int iPadding = SystemUtils.dipToPixel(XApplication.getApplication(), 8);
		view.setPadding(iPadding * 2, iPadding, iPadding * 2, iPadding);
		return view;
	}
	
	@Override
	public int getTitleRightTextButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 11);
	}
	
	@Override
	public int getTitleRightTextButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 10);
	}
	
	@Override
	public int getTitleRightImageButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 13);
	}
	
	@Override
	public int getTitleRightImageButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 15);
	}
	
	@Override
	public Dialog createYesNoDialog(Context context, String strPositive,String strNegative, String strMessage, int iId, String strTitle, DialogInterface.OnClickListener l) {
		XDialog dialog = new XDialog(context);
		dialog.setMessage(strMessage).setPositiveButton(strPositive, l);
		if (strNegative != null) {
			dialog.setNegativeButton(strNegative, l);
		}
		if(strTitle != null){
			dialog.setTitle(strTitle);
		}
		return dialog;
	}
}
