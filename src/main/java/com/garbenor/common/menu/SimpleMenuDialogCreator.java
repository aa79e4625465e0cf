package com.garbenor.common.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/** Makes the menu dialog: a list of the entries, with a title when given. */
public class SimpleMenuDialogCreator {

	private final CharSequence mTitle;

	public SimpleMenuDialogCreator() {
		this(null);
	}

	public SimpleMenuDialogCreator(CharSequence title) {
		mTitle = title;
	}

	public Dialog createMenuDialog(Context context, final List<Menu> menus, final OnMenuClickListener l) {
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.replaceAll(menus);
		final AlertDialog[] holder = new AlertDialog[1];
		AlertDialog.Builder b = new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (l != null && which >= 0 && which < menus.size()) {
					l.onMenuClicked(holder[0], menus.get(which));
				}
			}
		});
		if (mTitle != null) {
			b.setTitle(mTitle);
		}
		holder[0] = b.create();
		return holder[0];
	}
}
