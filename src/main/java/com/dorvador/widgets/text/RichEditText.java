/*
 * Configures a borderless multi-line plain-text editor that takes focus as soon as it is built,
 * through initView, which runs from the three-argument constructor the other two delegate to.
 */
package com.dorvador.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Description ：EditText
 */
public class RichEditText extends AppCompatEditText {

    public RichEditText(Context context) {
        this(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        setFocusable(true);

        setFocusableInTouchMode(true);

        requestFocus();

        setBackgroundColor(Color.TRANSPARENT);

        // Plain text that accepts newlines, with keyboard suggestions turned off.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

}
