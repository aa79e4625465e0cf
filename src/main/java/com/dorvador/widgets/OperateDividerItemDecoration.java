/*
 * Draws a vertical bar of a fixed width and color to the right of each RecyclerView child except
 * the last. getItemOffsets reserves that width on each item's right side, and onDraw paints into
 * the gap using the paint built once in the constructor.
 */
package com.dorvador.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OperateDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int dividerWidth;

    public OperateDividerItemDecoration(int color, int width) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        dividerWidth = width;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //获取RecycleView中的所有子View的个数
        int childCount = parent.getChildCount();
        int left, right, top, bottom;
        // Every visible child gets a bar except the last adapter item.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The bar starts just past the child's right edge plus its right margin.
            left = view.getRight() + layoutParams.rightMargin;
            //设置右边线的大小
            right = left + dividerWidth;
            bottom = view.getBottom();
            top = view.getTop();
            //绘制右边线
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //每个子项右侧预留分割线宽度
        outRect.set(0, 0, dividerWidth, outRect.height());
    }
}
