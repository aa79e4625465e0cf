package com.caldanor.icityfloat.floatingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A floating button laid over an activity's content: it can be dragged along the screen and
 * hands a click on to the listener set with {@link #listener(Object, OnClickListener)}.
 */
public class EasyFloat {

    private static volatile EasyFloat instance;

    /** The view to float; null floats a plain round button. */
    private Object floatContent;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onFloatClickListener(View v);
    }

    public static EasyFloat getInstance() {
        if (instance == null) {
            synchronized (EasyFloat.class) {
                if (instance == null) {
                    instance = new EasyFloat();
                }
            }
        }
        return instance;
    }

    public EasyFloat listener(Object content, OnClickListener listener) {
        this.floatContent = content;
        this.onClickListener = listener;
        return this;
    }

    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        View old = root.findViewWithTag(EasyFloat.class);
        if (old != null) {
            root.removeView(old);
        }
        View floatView = floatContent instanceof View ? (View) floatContent : createDefaultView(activity);
        floatView.setTag(EasyFloat.class);
        int size = dp(activity, 56);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        params.rightMargin = dp(activity, 16);
        params.bottomMargin = dp(activity, 96);
        floatView.setOnTouchListener(new DragListener(activity));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onFloatClickListener(v);
                }
            }
        });
        root.addView(floatView, params);
    }

    public void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        View old = root == null ? null : root.findViewWithTag(EasyFloat.class);
        if (old != null) {
            root.removeView(old);
        }
    }

    private static View createDefaultView(Context context) {
        TextView textView = new TextView(context);
        textView.setText("AI");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF2D7BF4);
        textView.setBackground(background);
        return textView;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Moves the button with the finger; a touch that does not move counts as a click. */
    private static class DragListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX;
        private float downY;
        private float startTx;
        private float startTy;
        private boolean dragging;

        DragListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startTx = v.getTranslationX();
                    startTy = v.getTranslationY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        v.setTranslationX(startTx + dx);
                        v.setTranslationY(startTy + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        v.performClick();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
