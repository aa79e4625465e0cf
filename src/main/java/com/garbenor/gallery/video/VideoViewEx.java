/*
 * Enlarges a VideoView's measured size after the platform's normal measurement: to the full screen
 * width in portrait, or to a size derived from the screen width in landscape. The usable screen
 * height is the app's reported screen height minus the top of the window's visible frame, unless
 * the window flags equal exactly the fullscreen flag.
 */
package com.garbenor.gallery.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

import com.garbenor.core.XApplication;
import com.garbenor.videolive.X1App;

public class VideoViewEx extends VideoView {

    public VideoViewEx(Context context) {
        super(context);
    }

    public VideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The whole adjustment is skipped when X1App.isZ3() is true, which leaves the stock
        // measurement in place.
        if (!X1App.isZ3()) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int screenwidth = XApplication.getScreenWidth();

            // The view must be created with an Activity context; any other context makes this cast
            // throw ClassCastException.
            Activity activity = (Activity) getContext();
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);// 获取屏幕内容的高度
            int top = frame.top;
            int staBarheight = top;

            int screenheight = XApplication.getScreenHeight() - staBarheight;
            int attrs = activity.getWindow().getAttributes().flags;
            if (attrs == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                screenheight = XApplication.getScreenHeight();
            }
            int orientation = this.getResources().getConfiguration().orientation;
            // This only grows the view: one already as tall as the screen height keeps its size.
            // For example, 400x300 with a screen width of 1080 becomes 1440x1080.
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && ((height < screenheight))) {
                if (height > 0) {
                    setMeasuredDimension(width * screenwidth / height, screenwidth);
                }
            } else if ((orientation == Configuration.ORIENTATION_PORTRAIT) && ((width < screenwidth))) {
                // The positive check avoids dividing by zero before the first layout. For example,
                // 540x300 with a screen width of 1080 becomes 1080x600.
                if (width > 0) {
                    setMeasuredDimension(screenwidth, height * screenwidth / width);
                }
            }
        }
    }
}
