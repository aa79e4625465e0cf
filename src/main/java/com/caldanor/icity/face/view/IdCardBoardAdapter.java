package com.caldanor.icity.face.view;

import android.content.Context;

import com.caldanor.icity.ib.safekeyboard.SafeKeyBoardAdapter;

import java.util.Arrays;

/**
 * The ID-card keypad of the real-name screen: the safe keyboard's keys (digits, X, delete, done),
 * each click handed on as the key's text.
 */
public class IdCardBoardAdapter extends SafeKeyBoardAdapter {
    /** Key order the ID-card layout manager places: three rows of digits, delete, done, 0 and X. */
    private static final String[] KEYS = {"1", "2", "3", KEY_DELETE, "4", "5", "6", "7", "8", "9", KEY_DONE, "0", "X"};

    public IdCardBoardAdapter(Context context) {
        super(Arrays.asList(KEYS));
    }

    public void setOnClickLisener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
