/*
 * Places the keys of a fixed numeric pad in a non-scrolling grid of four columns and four rows.
 * Each column is a quarter of the screen width, and each row is a quarter of inputHeight, which
 * onMeasure also forces as the view's exact height. onLayoutChildren maps each adapter position to
 * a row and column through getItemLine and getItemColumn. It then sizes the cell by view type: one
 * cell for NUM_TYPE, a double-height cell for BACK_SPACE_TYPE, and a cell two or three columns
 * wide for NUM_ZERO_TYPE when there are 13 or 12 items.
 */
package com.caldanor.icity.ib.safekeyboard;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.R;

public class IDCardLayoutManager extends RecyclerView.LayoutManager {

    /**
     * View types the adapter must report; onLayoutChildren switches on these values, and an item
     * of any other type keeps an all-zero rectangle.
     */
    public static final int NUM_TYPE = 1;
    public static final int NUM_ZERO_TYPE = 2;
    public static final int BACK_SPACE_TYPE = 3;
    private static final String TAG = "IDCardLayoutManager";


    private int numHeight;
    private int itemWidth;
    private int inputHeight;

    public IDCardLayoutManager(Context context, int inputHeightPx) {

        // On a 1080 px wide screen each column is 270 px; the width comes from the device screen,
        // not from the RecyclerView's own width.
        itemWidth = DeviceUtil.getDeviceScreenWidth(context) / 4;
        // Starts from the passed height, or from the dp_436px dimension resource when 0 is passed
        // (as SafeKeyBoardView and FaceAccountVerifyActivity do); setInputHeight can replace it later.
        inputHeight = inputHeightPx > 0 ? inputHeightPx : context.getResources().getDimensionPixelOffset(R.dimen.dp_436px);
        numHeight = (inputHeight / 4);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * 测量并布局所有的childview
     *
     * @param recycler 用来管理View的回收与复用的
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // 如果没有元素或处于预布局则不进行布局
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }

        // Read once; it also decides below how wide a NUM_ZERO_TYPE key is.
        int count = getItemCount();
        //提前detach所有view
        detachAndScrapAttachedViews(recycler);

        //测量元素/布局 childview
        for (int i = 0; i < count; i++) {
            //拿到view
            View childView = recycler.getViewForPosition(i);
            // The type comes from the adapter through the view's holder, so the adapter's types
            // must equal the constants above.
            int itemViewType = getItemViewType(childView);
            // Positions 0-3 are row 0, 4-6 row 1, 7-10 row 2 and 11 onwards row 3; row 1 gets only
            // three positions, leaving column 3 free for a double-height key from row 0.
            int currentLine = getItemLine(i);
            int column = getItemColumn(i);
            //添加
            addView(childView);
            //测量view
            //布局childview
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;

            switch (itemViewType) {
                case NUM_ZERO_TYPE: {

                    measureChildWithMargins(childView, itemWidth * 2, numHeight);

                    // With itemWidth 270, a zero key at column 0 spans 0 to 540 when there are 13
                    // items and 0 to 810 when there are 12.
                    left = itemWidth * column;

                    top = currentLine * numHeight;
                    if (count == 13) {
                        //13个元素时宽度占两列
                        right = left + itemWidth * 2;
                    } else if (count == 12) {
                        //12个元素时宽度占三列
                        right = left + itemWidth * 3;
                    }
                    bottom = top + numHeight;

                    break;
                }

                case NUM_TYPE: {
                    measureChildWithMargins(childView, itemWidth, numHeight);

                    left = itemWidth * column;
                    top = currentLine * numHeight;
                    right = left + itemWidth;
                    bottom = top + numHeight;
                    break;
                }

                case BACK_SPACE_TYPE: {
                    //高度为普通的两倍
                    measureChildWithMargins(childView, itemWidth, numHeight * 2);

                    left = itemWidth * column;
                    // Rows 0 and 1 both give top 0, and row 2 gives 2 * numHeight; with numHeight
                    // 100, position 3 spans 0 to 200 and position 10 spans 200 to 400.
                    if (currentLine == 0) {
                        top = numHeight * 2 * currentLine;
                    } else {
                        top = numHeight * 2 * (currentLine - 1);
                    }

                    right = left + itemWidth;
                    bottom = top + numHeight * 2;

                    break;
                }
            }

            //在这里为所有的childview指定对应的位置
            layoutDecorated(childView, left, top, right, bottom);
        }
    }


    /**
     * Scrolling is off in both directions, so every item is laid out in one pass instead of only
     * those in view.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The height is forced to exactly inputHeight whatever the parent allows, so all four rows
        // fit; the width spec passes through unchanged.
        heightSpec = View.MeasureSpec.makeMeasureSpec(inputHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    /**
     * Updates the height and row height together, so setInputHeight(400) gives rows of 100.
     * Nothing here requests a layout, so the change shows on the next measure and layout pass.
     */
    public void setInputHeight(int inputHeight) {
        this.inputHeight = inputHeight;
        this.numHeight = inputHeight / 4;
    }

    /**
     * Rows 0 and 2 use all four columns, row 1 uses columns 0-2 and row 3 uses columns 0 and 2;
     * positions 3 and 10 and any index not listed get column 3.
     */
    private int getItemColumn(int position) {

        if (position == 0 || position == 4 || position == 7 || position == 11) return 0;
        if (position == 1 || position == 5 || position == 8) return 1;
        if (position == 2 || position == 6 || position == 9 || position == 12) return 2;

        return 3;
    }

    private int getItemLine(int position) {
        if (position <= 3) return 0;
        if (position <= 6) return 1;
        if (position <= 10) return 2;
        return 3;
    }
}
