/*
 * Stand-in for the swipe-menu fork bundled with the handmark pull-to-refresh library (not served):
 * the actions of one row, built by a SwipeMenuCreator for the row's view type.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() { return mContext; }
    public void addMenuItem(SwipeMenuItem item) { mItems.add(item); }
    public void removeMenuItem(SwipeMenuItem item) { mItems.remove(item); }
    public List<SwipeMenuItem> getMenuItems() { return mItems; }
    public SwipeMenuItem getMenuItem(int index) { return index >= 0 && index < mItems.size() ? mItems.get(index) : null; }
    public int getViewType() { return mViewType; }
    public void setViewType(int viewType) { mViewType = viewType; }
}
