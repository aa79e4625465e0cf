package com.caldanor.icity.ib.safekeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * 身份证号安全键盘：挂在 Activity 内容区底部，代替系统键盘输入
 */
public class SafeKeyBoardView extends FrameLayout {

    static final String[] KEYS = {"1", "2", "3", SafeKeyBoardAdapter.KEY_DELETE, "4", "5", "6", "7", "8", "9",
            SafeKeyBoardAdapter.KEY_DONE, "0", "X"};

    private final SafeKeyBoardAdapter adapter;
    private SafeKeyBoardAdapter.OnClickListener itemClickListener;

    public SafeKeyBoardView(Context context) {
        this(context, null);
    }

    public SafeKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#D0D0D0"));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new IDCardLayoutManager(context, 0));
        adapter = new SafeKeyBoardAdapter(Arrays.asList(KEYS));
        adapter.setOnClickListener(value -> {
            if (SafeKeyBoardAdapter.KEY_DONE.equals(value)) {
                hide();
            } else if (itemClickListener != null) {
                itemClickListener.click(value);
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * 在 Activity 内容区底部加一个键盘（初始隐藏）
     */
    public static SafeKeyBoardView attach(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        SafeKeyBoardView view = new SafeKeyBoardView(activity);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        content.addView(view, lp);
        return view;
    }

    public void setItemClickListener(SafeKeyBoardAdapter.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void changeVisibility(int visibility) {
        if (visibility == VISIBLE) {
            hideSystemInputMethod();
        }
        setVisibility(visibility);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 换回系统键盘
     */
    public void showSystemInputMethod(View target) {
        hide();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            target.requestFocus();
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSystemInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
