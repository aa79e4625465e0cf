/*
 * Dialog with a title and an editable message, built from a layout id that defaults to
 * dialog_editor. BaseDialog calls onSetContentView during onCreate, so the title and message views
 * are looked up only then. The dialog registers itself as its dismiss listener. When an event's
 * run ends, it hides the progress overlay and dismisses itself.
 */
package com.garbenor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.library.R;

public class EditDialog extends BaseDialog implements DialogInterface.OnDismissListener,
		EventManager.OnEventListener {

	
	TextView mTvTitle;
	EditText mTvMessage;
	
	int mLayoutId;
	AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	public EditDialog(Context context) {
		this(context,R.layout.dialog_editor);
	}

	public EditDialog(Context context,int layoutId) {
		super(context);
		mLayoutId = layoutId;
	}

	@Override
	protected void onSetContentView() {
		setContentView(mLayoutId);
		// These fields stay null until onCreate runs, so setTitle, setMessage and getMessage need
		// the dialog to have been created.
		mTvTitle = findViewById(R.id.tvTitle);
		mTvMessage = findViewById(R.id.tvMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, so the buttons are already wired when the dismiss
		// listener is set.
		setOnDismissListener(this);
	}

	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}

	public void setMessage(CharSequence message) {
		mTvMessage.setText(message);
		// Puts the cursor after the text, e.g. for "abc" at position 3; a null message throws
		// here.
		mTvMessage.setSelection(message.length());
	}

	@Override
	protected View onCreateBtnOK() {
		// The view returned here receives BUTTON_POSITIVE and onBtnOkClicked in
		// BaseDialog.onClick.
		return findViewById(R.id.btnOK);
	}
	
	public CharSequence getMessage(){
		return mTvMessage.getText();
	}

	@Override
	protected View onCreateBtnCancel() {
		// The view returned here receives BUTTON_NEGATIVE and onBtnCancleClicked in
		// BaseDialog.onClick.
		return findViewById(R.id.btnCancel);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		// dissmissProgress expects showProgress to have created the overlay before the event ends.
		dissmissProgress();
		dismiss();
	}
}
