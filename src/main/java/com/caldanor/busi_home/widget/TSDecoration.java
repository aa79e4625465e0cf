/*
 * Spaces the first four items. Positions 0 and 1 get no side gaps and a bottom gap of 10.
 * Positions 2 and 3 form a pair split by 5 on each facing side: 2 gets it on its right and 3 on
 * its left.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class TSDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    private  int spanCount;

    public TSDecoration(Context context, int span) {
        mContext=context;
        spanCount=span;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);
        // Top is never set here, and later positions match no case, so those values stay as
        // outRect received them.
        switch (position){
            case 0:
            case 1:
                outRect.left=0;
                outRect.right=0;
                outRect.bottom=DeviceUtil.dpTopx(mContext,10);
                break;
            case 2:
                outRect.left=0;
                outRect.right=DeviceUtil.dpTopx(mContext,5);
                outRect.bottom=0;
                break;
            case 3:
                outRect.left=DeviceUtil.dpTopx(mContext,5);
                outRect.right=0;
                outRect.bottom=0;
                break;

        }

    }
}
