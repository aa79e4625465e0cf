package com.caldanor.icity.buscode.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView whose rows open a menu when swiped sideways: a swipe to the left opens the row's
 * right menu, a swipe to the right its left menu. The menu's items come from the
 * {@link SwipeMenuCreator} for the row's view type; a click on one reaches the
 * {@link OnItemMenuClickListener} with the side and the row's adapter position.
 */
public class SwipeRecyclerView extends RecyclerView {
    private SwipeMenuCreator swipeMenuCreator;
    private OnItemMenuClickListener onItemMenuClickListener;
    private PopupWindow openMenu;
    private final GestureDetector gestureDetector;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                View row = findChildViewUnder(e1.getX(), e1.getY());
                return row != null && openMenu(row, dx < 0 ? SwipeMenu.RIGHT_DIRECTION : SwipeMenu.LEFT_DIRECTION);
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.onItemMenuClickListener = onItemMenuClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every event of the gesture passes here, whether a row or the list itself takes it.
        gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /** Opens the menu of one side for the given row; false when that side has no items. */
    public boolean openMenu(View row, int direction) {
        if (swipeMenuCreator == null) {
            return false;
        }
        final int position = getChildAdapterPosition(row);
        if (position == NO_POSITION || getAdapter() == null) {
            return false;
        }
        SwipeMenu left = new SwipeMenu(SwipeMenu.LEFT_DIRECTION);
        SwipeMenu right = new SwipeMenu(SwipeMenu.RIGHT_DIRECTION);
        // The creator is handed the row's position and reads the view type from the adapter.
        swipeMenuCreator.onCreateMenu(left, right, position);
        final SwipeMenu menu = direction == SwipeMenu.RIGHT_DIRECTION ? right : left;
        if (!menu.hasMenuItems()) {
            return false;
        }
        closeMenu();
        LinearLayout bar = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (SwipeMenuItem item : items) {
            ImageView button = new ImageView(getContext());
            if (item.getBackground() != 0) {
                button.setBackgroundResource(item.getBackground());
            }
            if (item.getImage() != 0) {
                button.setImageResource(item.getImage());
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemMenuClickListener != null) {
                        onItemMenuClickListener.onItemClick(new SwipeMenuBridge(SwipeRecyclerView.this, menu.getDirection(), position), position);
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                    item.getHeight() > 0 ? item.getHeight() : row.getHeight()));
        }
        openMenu = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        int gravity = direction == SwipeMenu.RIGHT_DIRECTION ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;
        openMenu.showAtLocation(this, gravity, 0, location[1]);
        return true;
    }

    public void closeMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
            openMenu = null;
        }
    }
}
