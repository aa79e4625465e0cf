package com.caldanor.icity.base;

import android.view.MotionEvent;

/**
 * 可从屏幕左边缘向右滑动关闭的 Activity
 */
public abstract class SwipeBackBaseActivity extends BaseActivity {

    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edge ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    downX = -1;
                    if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dy < dx / 2) {
                        finish();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
