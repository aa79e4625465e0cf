package com.garbenor.common.menu;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Shows menus as dialogs. */
public class MenuFactory {

	private static final MenuFactory sInstance = new MenuFactory();

	public static MenuFactory getInstance() {
		return sInstance;
	}

	/** Builds a menu entry by entry and shows it. */
	public static class Builder {
		private final Context mContext;
		private final List<Menu> mMenus = new ArrayList<Menu>();
		private OnMenuClickListener mListener;
		private SimpleMenuDialogCreator mCreator;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addMenu(Menu menu) {
			mMenus.add(menu);
			return this;
		}

		public Builder setOnMenuClickListener(OnMenuClickListener l) {
			mListener = l;
			return this;
		}

		public Builder setMenuDialogCreator(SimpleMenuDialogCreator creator) {
			mCreator = creator;
			return this;
		}

		/** Shows the menu. */
		public Dialog build() {
			return getInstance().showMenu(mContext, mMenus, mListener, mCreator);
		}
	}

	/** The listener hears the row position of the chosen entry. */
	public Dialog showMenu(Context context, final List<Menu> menus, final android.content.DialogInterface.OnClickListener l) {
		return showMenu(context, menus, new OnMenuClickListener() {
			@Override
			public void onMenuClicked(Dialog dialog, Menu menu) {
				l.onClick(dialog, menus.indexOf(menu));
			}
		}, null);
	}

	public Dialog showMenu(Context context, List<Menu> menus, OnMenuClickListener l) {
		return showMenu(context, menus, l, null);
	}

	public Dialog showMenu(Context context, List<Menu> menus, OnMenuClickListener l, SimpleMenuDialogCreator creator) {
		Dialog d = (creator != null ? creator : new SimpleMenuDialogCreator()).createMenuDialog(context, menus, l);
		d.show();
		return d;
	}
}
