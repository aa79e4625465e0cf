/*
 * Builds a full-width, full-height confirmation popup from layout_clear_data that shows the given
 * message. OK and cancel share one click listener, which has to tell them apart by view id. The
 * second constructor also shows a checkbox with its own listener and relabels OK with the go_set
 * string. A touch released above the top of the clear_pop panel dismisses the popup, and every
 * touch on the content is consumed.
 */
package com.caldanor.icity.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caldanor.icity.base.R;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;

/**
 * 清除数据确认弹出框
 */
public class ClearpoupWindows extends BasePopupWindow {
    private View mViewClearData;
    private TextView mTvClearOk;
    private TextView mTvClearCancel;
    private CheckBox mCheckBox;
    private TextView mtvClear;

    public ClearpoupWindows(Activity context, View.OnClickListener l, String text) {
        super(context);
        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout params are dropped, so the window size comes only
        // from setWidth and setHeight in initView.
        mViewClearData = minflater.inflate(R.layout.layout_clear_data, null);
        initView(context, l, text);
    }

    public ClearpoupWindows(Activity context, View.OnClickListener l, String text, CompoundButton.OnCheckedChangeListener listener) {
        super(context);
        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewClearData = minflater.inflate(R.layout.layout_clear_data, null);
        initView(context, l, text);
        // initView hides the checkbox by default, so it is made visible only after initView has
        // run.
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setOnCheckedChangeListener(listener);
        mTvClearOk.setText(context.getString(R.string.go_set) + "");
    }

    private void initView(Activity context, View.OnClickListener l, String text) {
        mtvClear = mViewClearData.findViewById(R.id.tv_clear);
        mCheckBox = mViewClearData.findViewById(R.id.cb_web);
        mCheckBox.setVisibility(View.GONE);
        mTvClearOk = mViewClearData.findViewById(R.id.tv_clear_ok);
        mTvClearCancel = mViewClearData.findViewById(R.id.tv_clear_cancel);
        mtvClear.setText(text);
        mTvClearOk.setOnClickListener(l);
        mTvClearCancel.setOnClickListener(l);
        this.setContentView(mViewClearData);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setWidth(DeviceUtil.getDeviceScreenWidth(context));
        mViewClearData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch y is in the content root's coordinates while getTop is relative to
                // clear_pop's parent; the two agree when clear_pop is a direct child of the root.
                // For example, with top 600, a release at y 400 dismisses and a release at 700
                // does not.
                int top = mViewClearData.findViewById(R.id.clear_pop).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every event including ACTION_DOWN, which keeps the
                // gesture coming through to ACTION_UP.
                return true;
            }
        });
    }

}
