/*
 * Provides the update prompt from its own layout, with a title, a message, and OK and Cancel
 * buttons whose clicks reach a DialogInterface.OnClickListener as BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Setters return the dialog so calls can be chained, and show() adjusts the
 * layout for whatever was left unset.
 */
package com.garbenor.duijiang.checkupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.duijiang_core.R;

public class CheckUpdateDialog extends Dialog {
	
    private TextView mTextViewTitle,mTextViewMessage;
    private TextView mBtnPositive,mBtnNegative;

	public CheckUpdateDialog(Context context) {
		super(context,R.style.dialog);
		setContentView(R.layout.setting_check_update_dialog);
		mTextViewTitle = findViewById(R.id.tvTitle);
		mTextViewMessage = findViewById(R.id.tvMessage);
		mBtnPositive = findViewById(R.id.btnOK);
		mBtnNegative = findViewById(R.id.btnCancel);
		
		// Outside touches and the default Back handling are off; onBackPressed sends Back to
		// cancel() directly, so subclasses that override cancel() still see it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	public CheckUpdateDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	public CheckUpdateDialog setMessage(int res){
		mTextViewMessage.setText(res);
		return this;
	}
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	public CheckUpdateDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null listener leaves the button without effect.
				if(listener!=null)
					listener.onClick(CheckUpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return this;
	}
	
	public CheckUpdateDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onClick(CheckUpdateDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		return this;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// With no Cancel text, that button is removed and OK takes the whole row: weight 0 and
		// MATCH_PARENT width instead of sharing the space.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			lp.weight = 0.f;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
		}
		// A missing title hides its view; when a title is present, the message text is set to
		// 16sp.
		if(TextUtils.isEmpty(mTextViewTitle.getText()))
			mTextViewTitle.setVisibility(View.GONE);
		else mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		super.show();
	}
}
