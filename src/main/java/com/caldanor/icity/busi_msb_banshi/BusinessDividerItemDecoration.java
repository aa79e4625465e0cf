/*
 * Draws a divider drawable along the bottom edge of RecyclerView rows and reserves space for it.
 * getItemOffsets pads each item's bottom by the drawable's intrinsic height, and onDraw paints the
 * drawable into that strip, so setDrawable has to be called before the list draws.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BusinessDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    /**
     * Reused for every child on each draw, so drawing creates no new rectangle per row.
     */
    private final Rect mBounds = new Rect();

    public BusinessDividerItemDecoration(Context context) {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Saved so that restore undoes the padding clip applied below.
        c.save();
        final int left;
        final int right;
        // When the list clips to its padding, dividers span only the padded width and are clipped
        // to it; otherwise they run edge to edge.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        }
        else {
            left = 0;

            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // The last attached child gets no divider: with three children, dividers are drawn only
        // under indices 0 and 1.
        for (int i = 0; childCount - 1 > i; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps dividers with rows while they animate; a decorated bottom
            // of 200 with a 2px drawable gives bounds from 198 to 200.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // With no drawable set, items get no extra space.
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
