/*
 * Gives only the first item of a list a frame of 12 on its left, right and top and nothing at the
 * bottom. Every other item gets all four sides set to zero.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class SpecialGroupDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    public SpecialGroupDecoration(Context context) {
        mContext=context;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);
        // All four sides are written in both branches, so no side depends on what outRect held
        // before the call.
        if(position==0){
            outRect.left=DeviceUtil.dpTopx(mContext,12);
            outRect.right=DeviceUtil.dpTopx(mContext,12);
            outRect.bottom=0;
            outRect.top=DeviceUtil.dpTopx(mContext,12);
        } else {
            outRect.left=0;
            outRect.right=0;
            outRect.bottom=0;
            outRect.top=0;
        }




    }
}
