package com.caldanor.icity.face.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one-pixel grey lines between the keys of the ID-card keypad.
 */
public class RecyclerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public RecyclerDecoration() {
        paint.setColor(Color.parseColor("#D0D0D0"));
        paint.setStrokeWidth(1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawLine(child.getLeft(), child.getTop(), child.getRight(), child.getTop(), paint);
            c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
