package com.talvotro.comp_pay.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The cashier's result/hint dialog: a title, an optional content line and one or two buttons,
 * set up through {@link DialogBuilder}.
 */
public class PayResultHintDialog extends DialogFragment {

    public interface OnBtnClickListener {
        void onClick(PayResultHintDialog dialog);
    }

    private DialogBuilder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (builder == null) {
            return root;
        }
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        if (builder.titleBold) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        root.addView(title);
        if (!TextUtils.isEmpty(builder.content)) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setGravity(Gravity.CENTER);
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(context, builder.button1Text, builder.button1Color, builder.button1Listener),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!builder.showOneButton) {
            buttons.addView(button(context, builder.button2Text, builder.button2Color, builder.button2Listener),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        return root;
    }

    private TextView button(Context context, String text, int colorRes, final OnBtnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        if (colorRes != 0) {
            button.setTextColor(context.getResources().getColor(colorRes));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(PayResultHintDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public static class DialogBuilder {
        private final Context context;
        private String title;
        private String content;
        private boolean titleBold;
        private boolean showOneButton;
        private int button1Color;
        private int button2Color;
        private String button1Text;
        private String button2Text;
        private OnBtnClickListener button1Listener;
        private OnBtnClickListener button2Listener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder titleBold() {
            titleBold = true;
            return this;
        }

        public DialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder showOneButton(boolean showOneButton) {
            this.showOneButton = showOneButton;
            return this;
        }

        /** Colour resources of the first and second button; 0 keeps the default. */
        public DialogBuilder textColor(int button1Color, int button2Color) {
            this.button1Color = button1Color;
            this.button2Color = button2Color;
            return this;
        }

        public DialogBuilder button1(String text, OnBtnClickListener listener) {
            button1Text = text;
            button1Listener = listener;
            return this;
        }

        public DialogBuilder button2(String text, OnBtnClickListener listener) {
            button2Text = text;
            button2Listener = listener;
            return this;
        }

        public PayResultHintDialog build() {
            PayResultHintDialog dialog = new PayResultHintDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
