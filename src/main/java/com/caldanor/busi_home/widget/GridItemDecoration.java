/*
 * Adds a left gap of 4 to the items at positions 1, 2, 4 and 5, while positions 0 and 3 get none.
 * This fits rows of three that start at positions 0 and 3, so each row's first item stays flush
 * and the next two are pushed off their neighbour.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class GridItemDecoration extends RecyclerView.ItemDecoration{

    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    private  int spanCount;

    public GridItemDecoration(Context context, int span) {
        mContext=context;
        spanCount=span;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);

        // Only positions 0 to 5 are handled; later positions and NO_POSITION leave outRect
        // unchanged, and every handled case sets right to 0.
        switch (position){
            case 0:
            case 3:
                outRect.left=0;
                outRect.right=0;
                break;
            case 1:
                outRect.left=DeviceUtil.dpTopx(mContext,4);
                outRect.right=0;
                break;
            case 2:
                outRect.left=DeviceUtil.dpTopx(mContext,4);
                outRect.right=0;
                break;
            case 4:
                outRect.left=DeviceUtil.dpTopx(mContext,4);
                outRect.right=0;
                break;
            case 5:
                outRect.left=DeviceUtil.dpTopx(mContext,4);
                outRect.right=0;
                break;
        }
    }


}
