/*
 * Sets side gaps for the first four items in pairs. Positions 0 and 2 get a gap of 6 on their
 * right, and positions 1 and 3 get a gap of 6 on their left, so each pair is split by 12 in a
 * two-column layout.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class DepartmentItemDecoration extends RecyclerView.ItemDecoration{
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;

    public DepartmentItemDecoration(Context context) {
        mContext=context;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);

        // Positions from 4 on, and NO_POSITION (-1), match no case, so outRect keeps the left and
        // right values it arrived with.
        switch (position){
            case 0:
                outRect.left=0;
                outRect.right=DeviceUtil.dpTopx(mContext,6);
                break;
            case 1:
                outRect.left=DeviceUtil.dpTopx(mContext,6);
                outRect.right=0;
                break;
            case 2:
                outRect.left=0;
                outRect.right=DeviceUtil.dpTopx(mContext,6);
                break;
            case 3:
                outRect.left=DeviceUtil.dpTopx(mContext,6);
                outRect.right=0;
                break;
        }
    }
}
