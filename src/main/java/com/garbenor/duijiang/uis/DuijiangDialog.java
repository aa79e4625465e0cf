/*
 * Modal confirmation dialog with a message and up to two text buttons, built from a fixed layout.
 * The setters return the dialog so calls can be chained, and show() rearranges the button row just
 * before it is displayed. Clicking either button dismisses the dialog first and then reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the given listener.
 */
package com.garbenor.duijiang.uis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.duijiang_core.R;

public class DuijiangDialog extends Dialog{
	
	private TextView mTextViewMessage;
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	
	public DuijiangDialog(Context context){
		super(context, R.style.dialog);
		setContentView(R.layout.duijiang_dialog);
		mTextViewMessage = findViewById(R.id.tvMessage);
		mBtnPositive = findViewById(R.id.btnOK);
		mBtnNegative = findViewById(R.id.btnCancel);
		// Neither a touch outside nor the back key closes it, so the dialog closes only through a
		// button or an explicit dismiss.
		this.setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	public DuijiangDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	public DuijiangDialog setMessage(int id){
		mTextViewMessage.setText(id);
		return this;
	}
	
	public DuijiangDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the listener runs after the dialog is
				// already closed. A null listener only closes the dialog.
				dismiss();
				if(listener != null){
					listener.onClick(DuijiangDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	public DuijiangDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(DuijiangDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	
	@Override
	public void show(){
		// A button whose text was never set stays empty, so it is hidden and the other button is
		// stretched to full width with a rounded background. The negative button is checked first,
		// so if both are empty only the negative one is hidden. The casts require both buttons to
		// sit in a LinearLayout.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
			mBtnPositive.setBackgroundResource(R.drawable.duijiang_selector_brn_round);
		}else{
			if(TextUtils.isEmpty(mBtnPositive.getText())){
				mBtnPositive.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
				lp.weight = 0;
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
				mBtnNegative.setLayoutParams(lp);
				mBtnNegative.setBackgroundResource(R.drawable.duijiang_selector_brn_round);
			}
		}
		super.show();
	}
	
}
