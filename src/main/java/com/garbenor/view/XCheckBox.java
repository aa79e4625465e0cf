/*
 * A TextView acting as a checkbox: a left compound drawable shows one of two drawable resources
 * according to a checked flag, and each click toggles the flag before normal click handling. The
 * resources default to gen_check and gen_checked. The three-argument constructor can take them
 * from the XCheckBox styled attributes, and setImageRes can replace them later.
 */
package com.garbenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.android.gallery.R;

/**
 * check未选中的图标为：gen_check,选中的是：gen_checked
 */
public class XCheckBox extends TextView{
    
    private final static int DEFAULT_check = R.drawable.gen_check;
    private final static int DEFAULT_checked = R.drawable.gen_checked;
    
    /**
     * Starts false, so every instance first shows the unchecked image; setting it fires no
     * callback.
     */
    private boolean mIsChecked;
    private int defRes = DEFAULT_check;
    private int checkedRes = DEFAULT_checked;
    
    public XCheckBox(Context context) {
        super(context);
        init(context);
    }

    public XCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defRes = DEFAULT_check;
        checkedRes = DEFAULT_checked;
        // Only this constructor reads styled attributes; the other two keep the defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XCheckBox, defStyle, 0);
        if (a != null) {
            defRes = a.getResourceId(R.styleable.XCheckBox_defRes, DEFAULT_check);
            checkedRes = a.getResourceId(R.styleable.XCheckBox_checkedRes, DEFAULT_checked);
            // The TypedArray is released after both values are read, so it must not be used after
            // this.
            a.recycle();
        }
        init(context);
    }
    
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Only the left drawable is used; the top, right and bottom slots are cleared with 0.
        setCompoundDrawablesWithIntrinsicBounds(defRes, 0, 0, 0);
    }
    
    /**
     * Replaces both images and redraws at once with whichever one matches the current checked
     * state.
     */
    public void setImageRes(int defRes, int checkedRes) {
        this.defRes = defRes;
        this.checkedRes = checkedRes;
        if (isChecked()) {
            setCompoundDrawablesWithIntrinsicBounds(checkedRes, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(defRes, 0, 0, 0);
        }
    }
    
    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        this.mIsChecked = checked;
        if (checked) {
            setCompoundDrawablesWithIntrinsicBounds(checkedRes, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(defRes, 0, 0, 0);
        }
    }
    
    @Override
    public boolean performClick() {
        // Toggled before super.performClick so an OnClickListener that reads isChecked sees the
        // new state.
        setChecked(!mIsChecked);
        return super.performClick();
    }

}
