/*
 * Shows a bottom-anchored popup whose content comes from any layout resource id. The constructors
 * chain to the four-argument one, which inflates the layout and hands the optional cancel id and
 * button-id list to setCancelId and setIdList. Clicking the cancel view only dismisses the window.
 * Clicking a listed view dismisses it and then passes that view to the listener from
 * setOnClickListener, which is read at click time, so it may be set after construction. The
 * setters return this for chaining.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.velvirio.sc_uni_app.R;

import java.util.List;

public class SelectPopupWindow extends PopupWindow {

    private View rootView;

    private View.OnClickListener onClickListener;

    public SelectPopupWindow(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public SelectPopupWindow(Context context, int layoutId, Integer cancelId) {
        this(context, layoutId, cancelId, null);
    }

    public SelectPopupWindow(Context context, int layoutId, Integer cancelId, List<Integer> ids) {
        // Full width, with the height wrapping the inflated content.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        this.setContentView(rootView);
        this.setAnimationStyle(R.style.PopupWindowAnimationFade_bottom);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        setCancelId(cancelId);
        setIdList(ids);
    }

    /**
     * Null means the layout has no cancel view. A non-null id must exist in the inflated layout,
     * because the findViewById result is used directly.
     */
    public SelectPopupWindow setCancelId(Integer cancelId) {
        if (cancelId != null) {
            rootView.findViewById(cancelId).setOnClickListener(cancelClickListener);
        }
        return this;
    }

    /**
     * A null list wires nothing, and a repeated id just receives the same listener again.
     */
    public SelectPopupWindow setIdList(List<Integer> ids) {
        if (ids != null) {
            for (int id : ids) {
                rootView.findViewById(id).setOnClickListener(btnClickListener);
            }
        }
        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public SelectPopupWindow setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public void show(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Dismissing comes before forwarding, so the window is already closed even if the
            // listener throws or opens another popup.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        }
    };

}
