/*
 * Gives a horizontal row of cards its edge spacing: RecyclerView calls getItemOffsets for each
 * child, and only the first item and the item at index mEnd get a gap, while every other item gets
 * none.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;

public class CardItemDecoration extends RecyclerView.ItemDecoration{
    private static final String TAG = "GridSpacingItemDecorati";
    private Context mContext;
    /**
     * Layout position of the end item; when it is 0, the first-item branch wins and no end gap is
     * set.
     */
    private final int mEnd;

    public CardItemDecoration(Context context, int end) {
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
            if(position==mEnd){
                outRect.left=0;
                outRect.right= DeviceUtil.dpTopx(mContext,6);
            }else {
                outRect.left=0;
                outRect.right=0;
            }
        }
    }
}
