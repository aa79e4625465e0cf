/*
 * Makes a text view's text copyable: a long press puts it on the clipboard.
 */
package com.garbenor.waiqing.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.ToastManager;

public class CopyHelper{

	public static void setCopyable(final TextView textView){
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copy(v.getContext(), textView.getText());
				return true;
			}
		});
	}

	public static void copy(Context context,CharSequence text){
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
		ToastManager.getInstance(context).show(R.string.copy_success);
	}
}
