/*
 * Spaces a horizontal row of items as CardItemDecoration does, but with an end gap of 7: position
 * 0 gets 12 on its left, position mEnd gets 7 on its right, and all others get zero.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class DigitItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    private final int mEnd;

    public DigitItemDecoration(Context context, int end) {
        mContext=context;
        mEnd=end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);

        if(position==0){
            outRect.left= DeviceUtil.dpTopx(mContext,12);
            outRect.right=0;
        }else {
            // Checked only after position 0 is ruled out, so with mEnd of 0 the first item takes
            // the left gap of 12 and no right gap.
            if(position==mEnd){
                outRect.left=0;
                outRect.right= DeviceUtil.dpTopx(mContext,7);
            }else {
                outRect.left=0;
                outRect.right=0;
            }
        }
    }
}
