/*
 * A member cell of the meeting/PoC grids: a round badge with a short name (last two characters),
 * the full name below it and a small delete mark in the corner.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class CircleGridItem extends LinearLayout {

    public interface OnDeleteClickListener {
        void onClick(View view);
    }

    private final View rootView;
    private final TextView shortNameView;
    private final TextView nameView;
    private final ImageView deleteView;

    public CircleGridItem(Context context) {
        this(context, null);
    }

    public CircleGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rootView = LayoutInflater.from(context).inflate(R.layout.item_sc_circle_grid, this, true);
        shortNameView = findViewById(R.id.tv_short_name);
        nameView = findViewById(R.id.tv_name);
        deleteView = findViewById(R.id.iv_delete);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public TextView getNameTextView() {
        return nameView;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setShortName(String shortName) {
        shortNameView.setText(shortName);
    }

    public void setNameColor(int color) {
        nameView.setTextColor(color);
    }

    public void setShortNameColor(int color) {
        shortNameView.setTextColor(color);
    }

    public void setColor(int color) {
        shortNameView.setBackgroundColor(color);
    }

    /** Shows a picture in the badge instead of the short name. */
    public void setCircleImageResource(int resId) {
        shortNameView.setText("");
        shortNameView.setBackgroundResource(resId);
    }

    public void setCircleBackgroundResource(int resId) {
        shortNameView.setBackgroundResource(resId);
    }

    public void setDeleteVisibility(int visibility) {
        deleteView.setVisibility(visibility);
    }

    public void setOnDeleteClickListener(final OnDeleteClickListener listener) {
        deleteView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
