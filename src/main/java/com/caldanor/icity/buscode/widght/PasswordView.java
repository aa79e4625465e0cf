package com.caldanor.icity.buscode.widght;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Six-digit payment password box. Each typed digit reports onInput; the sixth reports onSuccess
 * with the whole password; the back key on an empty box reports onFinish.
 */
public class PasswordView extends LinearLayout {
    public static final int PASSWORD_LENGTH = 6;

    public interface OnInputListener {
        void onSuccess(String password);

        void onInput();

        void onFinish();
    }

    public EditText et_code;
    private OnInputListener onInputListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        et_code = new EditText(context);
        et_code.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addView(et_code, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                onInputListener.onInput();
                if (s.length() == PASSWORD_LENGTH) {
                    onInputListener.onSuccess(s.toString());
                }
            }
        });
        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && et_code.length() == 0 && onInputListener != null) {
                    onInputListener.onFinish();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void showSoftInput() {
        et_code.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et_code, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Empties the box without reporting a new password. */
    public void reSet() {
        OnInputListener listener = onInputListener;
        onInputListener = null;
        et_code.setText("");
        onInputListener = listener;
    }
}
