package com.garbenor.common.menu;

import android.app.Dialog;

/** Told which menu entry was chosen in the menu dialog. */
public interface OnMenuClickListener {
	void onMenuClicked(Dialog dialog, Menu menu);
}
