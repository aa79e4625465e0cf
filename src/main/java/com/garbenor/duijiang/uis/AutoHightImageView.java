/*
 * An ImageView whose height always follows its width at a 223:375 ratio. For example, a 750 px
 * width gives (int)(750 × 223 / 375) = 446 px.
 */
package com.garbenor.duijiang.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoHightImageView extends ImageView {
    public AutoHightImageView(Context context) {
        super(context);
    }

    public AutoHightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoHightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored; only the measured width sets the height.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth()*223f/375));
    }
}
