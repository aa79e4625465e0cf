/*
 * Stand-in for the swipe-menu fork bundled with the handmark pull-to-refresh library (not served):
 * a ListView whose rows carry a menu made by a SwipeMenuCreator for the row's view type. Instead
 * of sliding the row aside, a long press opens the row's menu as a popup; choosing an action
 * calls the OnMenuItemClickListener with the row position and the action index.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener((parent, view, position, id) -> {
            final SwipeMenu menu = createMenu(position);
            if (menu == null || menu.getMenuItems().isEmpty()) return false;
            PopupMenu popup = new PopupMenu(getContext(), view);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                String title = menu.getMenuItems().get(i).getTitle();
                popup.getMenu().add(0, i, i, title == null ? "" : title);
            }
            popup.setOnMenuItemClickListener(item -> {
                if (mOnMenuItemClickListener != null) mOnMenuItemClickListener.onMenuItemClick(position, menu, item.getItemId());
                return true;
            });
            popup.show();
            return true;
        });
    }

    /** The menu of the row at position, as the creator builds it for the row's view type. */
    public SwipeMenu createMenu(int position) {
        if (mMenuCreator == null) return null;
        SwipeMenu menu = new SwipeMenu(getContext());
        ListAdapter adapter = getAdapter();
        menu.setViewType(adapter == null ? 0 : adapter.getItemViewType(position));
        mMenuCreator.create(menu);
        return menu;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
