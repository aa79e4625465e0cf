/*
 * Draws its drawable through a matrix: stretched to the view's width, scaled by 1.4 vertically,
 * and pushed down by an offset that shrinks as the level passed to adjustDrawableHeight goes from
 * 0 to 40. onMeasure works out the scale and offset base from the drawable's intrinsic size and
 * resets the level to 0.
 */
package com.garbenor.duijiang.uis;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustDrawableHightImageView extends ImageView {

    private float picHeight;

    private float widthscale;

    public AdjustDrawableHightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public AdjustDrawableHightImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public AdjustDrawableHightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getDrawable()!=null){
            Drawable d = getDrawable();
            float orignalwidth = d.getIntrinsicWidth();
            // The offset base is 37% of the drawable's intrinsic height.
            picHeight = d.getIntrinsicHeight()*0.37f;
            // For example, a 300 px wide view with a 100 px drawable gives a width scale of 3.
            widthscale = getMeasuredWidth()/orignalwidth;
            adjustDrawableHeight(0);
        }
    }


    public void adjustDrawableHeight(int db){
        Matrix matrix = new Matrix();
        // The offset is picHeight × (40 − db) / 40: db 0 gives the full picHeight, db 20 half, and
        // db 40 none. Because postScale is applied after it, the offset is also multiplied by 1.4.
        matrix.setTranslate(0, picHeight*(40-db)/40);

        matrix.postScale(widthscale, 1.4f);
        setImageMatrix(matrix);
    }
}
