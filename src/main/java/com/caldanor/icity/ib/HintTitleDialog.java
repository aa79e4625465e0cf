package com.caldanor.icity.ib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * 带标题、内容和一到两个按钮的提示框
 */
public class HintTitleDialog extends DialogFragment {

    public interface OnBtnClickListener {
        void onClick(@NonNull HintTitleDialog dialog);
    }

    private HintTitleDialogBuilder b;

    public HintTitleDialog() {
    }

    private TextView text(Context c, CharSequence s, int colorRes, float sp) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(colorRes != 0 ? ContextCompat.getColor(c, colorRes) : (b.black ? Color.WHITE : Color.parseColor("#333333")));
        return tv;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context c = requireContext();
        if (b == null) {
            b = new HintTitleDialogBuilder(c);
        }
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad / 2f);
        bg.setColor(b.black ? Color.parseColor("#CC000000") : Color.WHITE);
        root.setBackground(bg);
        if (b.title != null) {
            TextView title = text(c, b.title, 0, 17);
            if (b.titleBold) title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);
        }
        if (b.content != null) {
            TextView content = text(c, b.content, b.contentColor, 15);
            content.setPadding(0, b.contentPaddingTop > 0 ? c.getResources().getDimensionPixelOffset(b.contentPaddingTop) : pad, 0, pad);
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int btnPad = b.btnPadding > 0 ? c.getResources().getDimensionPixelOffset(b.btnPadding) : pad / 2;
        if (!b.oneButton || b.button2Text == null) {
            TextView btn1 = text(c, b.button1Text == null ? "取消" : b.button1Text, b.color1, 16);
            btn1.setPadding(0, btnPad, 0, btnPad);
            btn1.setOnClickListener(v -> click(b.listener1));
            buttons.addView(btn1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (!b.oneButton || b.button1Text == null) {
            if (b.button2Text != null) {
                TextView btn2 = text(c, b.button2Text, b.color2, 16);
                btn2.setPadding(0, btnPad, 0, btnPad);
                btn2.setOnClickListener(v -> click(b.listener2));
                buttons.addView(btn2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        root.addView(buttons);
        Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int width = b.dialogWidth > 0 ? b.dialogWidth : (int) (c.getResources().getDisplayMetrics().widthPixels * 0.8f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void click(OnBtnClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public static class HintTitleDialogBuilder {
        private final Context context;
        CharSequence title;
        boolean titleBold;
        CharSequence content;
        int contentColor;
        int color1;
        int color2;
        CharSequence button1Text;
        CharSequence button2Text;
        OnBtnClickListener listener1;
        OnBtnClickListener listener2;
        boolean oneButton;
        boolean black;
        int dialogWidth;
        int contentPaddingTop;
        int btnPadding;

        public HintTitleDialogBuilder(Context context) {
            this.context = context;
        }

        public HintTitleDialogBuilder title(CharSequence title) { this.title = title; return this; }

        public HintTitleDialogBuilder title(int resId) { return title(context.getString(resId)); }

        public HintTitleDialogBuilder titleBold() { titleBold = true; return this; }

        public HintTitleDialogBuilder content(CharSequence content) { this.content = content; return this; }

        public HintTitleDialogBuilder content(int resId) { return content(context.getString(resId)); }

        public HintTitleDialogBuilder textContentColor(int colorRes) { contentColor = colorRes; return this; }

        public HintTitleDialogBuilder textColor(int button1ColorRes, int button2ColorRes) {
            color1 = button1ColorRes;
            color2 = button2ColorRes;
            return this;
        }

        public HintTitleDialogBuilder button1(CharSequence text, OnBtnClickListener listener) {
            button1Text = text;
            listener1 = listener;
            return this;
        }

        public HintTitleDialogBuilder button1(int resId, OnBtnClickListener listener) {
            return button1(context.getString(resId), listener);
        }

        public HintTitleDialogBuilder button2(CharSequence text, OnBtnClickListener listener) {
            button2Text = text;
            listener2 = listener;
            return this;
        }

        public HintTitleDialogBuilder button2(int resId, OnBtnClickListener listener) {
            return button2(context.getString(resId), listener);
        }

        public HintTitleDialogBuilder showOneButton(boolean one) { oneButton = one; return this; }

        public HintTitleDialogBuilder isBlack(boolean black) { this.black = black; return this; }

        public HintTitleDialogBuilder dialogWidth(int px) { dialogWidth = px; return this; }

        public HintTitleDialogBuilder contentPaddingTop(int dimenRes) { contentPaddingTop = dimenRes; return this; }

        public HintTitleDialogBuilder btnPadding(int dimenRes) { btnPadding = dimenRes; return this; }

        public HintTitleDialog build() {
            HintTitleDialog dialog = new HintTitleDialog();
            dialog.b = this;
            return dialog;
        }
    }
}
