/*
 * Puts a bottom gap of 10 under every item of a list. It takes the context from the item view for
 * DeviceUtil.dpTopx, so the decoration needs no constructor arguments.
 */
package com.caldanor.busi_home.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridSpacingItemDecorati";
    public LineItemDecoration() {

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        parent.getChildLayoutPosition(view);
        outRect.bottom = DeviceUtil.dpTopx(view.getContext(),10);

    }
}
