/*
 * An edit field that keeps the system soft keyboard from opening on focus and shows an attached
 * SafeKeyBoardView instead. That view must be supplied through attach before focus or touch can
 * reveal it. Gaining focus or a touch-down shows the keyboard and losing focus hides it; password
 * input types also get SafePsdTransformationMethod so their text is masked. When safeEnable is
 * off, the field falls back to the system input method: focus handling waits 280 ms, and then
 * KeyboardUtil opens or closes the system keyboard.
 */
package com.caldanor.icity.ib.safekeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.caldanor.icity.base.util.KeyboardUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SafeEditText extends AppCompatEditText {


    /**
     * Stays null until attach is called; every use checks for null, so an unattached field shows
     * no safe keyboard.
     */
    private SafeKeyBoardView safeKeyBoardView;

    /**
     * Read on every focus and touch event, so setSafeEnable can switch modes at any time. init
     * always sees true here, because field initializers run before the constructor body calls
     * init.
     */
    private boolean safeEnable = true;

    private static final String TAG = "SafeEditText";

    public SafeEditText(Context context) {
        super(context);
        init(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SafeEditText(Context context, AttributeSet attrs, int denStyleAttr) {
        super(context, attrs, denStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Stops focus from raising the system keyboard in either mode; non-safe mode opens it
        // explicitly after the delay instead.
        setSoftKeyBoardUnable();
        // getInputType already reflects the XML attributes because the superclass constructor has
        // applied them; text, web and numeric password variations are masked.
        if (safeEnable && isPasswordInputType(getInputType())) {
            //隐藏密码
            setTransformationMethod(new SafePsdTransformationMethod());
        }
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In non-safe mode this listener runs from the delayed super.onFocusChanged call,
                // so the system keyboard closes about 280 ms after focus is lost.
                if (!hasFocus && !(safeEnable)) {
                    KeyboardUtil.closeKeybord(SafeEditText.this, v.getContext());
                }
                // keyboard
                if (safeEnable && safeKeyBoardView != null) {
                    safeKeyBoardView.changeVisibility(hasFocus ? VISIBLE : GONE);
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the down event acts, so a tap shows the keyboard once rather than on every
                // move; returning false lets EditText still handle the touch for focus and cursor
                // placement.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    //显示安全键盘
                    if (safeEnable) {
                        if (safeKeyBoardView != null && safeKeyBoardView.getVisibility() != VISIBLE) {
                            safeKeyBoardView.changeVisibility(VISIBLE);
                        }
                    } else if (safeKeyBoardView != null) {
                        safeKeyBoardView.showSystemInputMethod(v);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes effect on the next focus or touch event; it neither reapplies nor removes the password
     * transformation chosen in init.
     */
    public void setSafeEnable(boolean safeEnable) {
        this.safeEnable = safeEnable;
    }

    //*****************************隐藏系统键盘 start***********************************
    private void setSoftKeyBoardUnable() {
        setShowSoftInputOnFocus(false);
    }

    //隐藏系统键盘的常见实现方式
    private void unableSystemKeyBoard() {
        //源码方式隐藏系统软键盘 --- 版本兼容 先关闭在隐藏
        InputMethodManager ims = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ims == null) {
            return;
        }
        if (ims.isActive()) {
            //先隐藏
            ims.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(SafeEditText.this, false);
        } catch (NoSuchMethodException e) {
            setInputType(InputType.TYPE_NULL);
            e.printStackTrace();
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    //***************************** 隐藏系统键盘 end*************************************


    public void attach(SafeKeyBoardView safeKeyBoardView) {
        this.safeKeyBoardView = safeKeyBoardView;
    }


    /**
     * View.onFocusChanged is what calls the OnFocusChangeListener, so delaying the super call also
     * delays that listener.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        if (safeEnable) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } else {

            // The safe keyboard is hidden at once, so it is not still showing during the 280 ms
            // wait.
            if (!focused && safeKeyBoardView != null && safeKeyBoardView.getVisibility() == VISIBLE) {
                safeKeyBoardView.hide();
            }

            //延迟处理焦点变化，获得焦点时再打开系统键盘
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SafeEditText.super.onFocusChanged(focused, direction, previouslyFocusedRect);
                    // safeEnable is read again when the runnable fires, so switching back to safe
                    // mode within the 280 ms stops the system keyboard from opening.
                    if (focused && !safeEnable) {
                        KeyboardUtil.openKeybord(SafeEditText.this, getContext());
                    }
                }
            }, 280);

        }

    }

    /**
     * Keeps only the class and variation bits, dropping flags such as
     * TYPE_TEXT_FLAG_NO_SUGGESTIONS, then matches three password combinations. TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD matches none of them and stays unmasked.
     */
    static boolean isPasswordInputType(int inputType) {
        final int variation = inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        return variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD) || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
