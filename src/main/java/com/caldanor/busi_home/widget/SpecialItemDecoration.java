/*
 * Gives every item a gap of 12 on its left, right and top. Only the item at position mEnd also
 * gets a bottom gap of 20, which closes off the list below its end item.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class SpecialItemDecoration extends RecyclerView.ItemDecoration{
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    private final int mEnd;

    public SpecialItemDecoration(Context context, int end) {
       mContext=context;
       mEnd=end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);
        // mEnd is compared with the layout position. If it lies past the items, no item gets the
        // bottom gap; for example, mEnd 5 with five items at positions 0 to 4.
        if(position==mEnd){
            outRect.left= DeviceUtil.dpTopx(mContext,12);
            outRect.right=DeviceUtil.dpTopx(mContext,12);
            outRect.bottom=DeviceUtil.dpTopx(mContext,20);
            outRect.top=DeviceUtil.dpTopx(mContext,12);
        } else {
            outRect.left= DeviceUtil.dpTopx(mContext,12);
            outRect.right=DeviceUtil.dpTopx(mContext,12);
            outRect.bottom=0;
            outRect.top=DeviceUtil.dpTopx(mContext,12);
        }



    }
}
