/*
 * A text-input dialog with a title, a clearable edit field and cancel/confirm buttons, set up
 * either directly or through the nested Builder. The Builder collects values and applies only the
 * non-null ones to a new dialog. Cancel calls cancel() and then dismiss(), so an OnCancelListener
 * fires. Confirm calls the confirm listener with CLICK_CONFIRM before dismissing, without the
 * cancel listener. getText() reads the field live, so the confirm listener can still read the
 * entry.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class EditTextDialog extends Dialog {
    /**
     * The only value this dialog passes as the which argument of the confirm listener.
     */
    public static final int CLICK_CONFIRM = 0x00000010;
    protected TextView tvTitle;
    protected ClearEditText etInput;
    protected TextView tvCancel;
    protected TextView tvConfirm;
    private OnClickListener onConfirmListener;
    /**
     * Any caller data carried with the dialog; setTag returns this for chaining.
     */
    private Object tag;

    public EditTextDialog(Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);

        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_input_dialog, null, false);
        // The content spans the width and wraps its height; the theme passed to super controls the
        // window itself.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvTitle = view.findViewById(R.id.tv_title);
        etInput = view.findViewById(R.id.et_input);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        // 点击取消的事件
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cancel() triggers the OnCancelListener, which the Builder may have set.
                cancel();
                dismiss();
            }
        });

        // 点击确认的事件
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(EditTextDialog.this, CLICK_CONFIRM);
                }
                // Dismisses whether or not a listener is set, so the listener cannot keep the
                // dialog open.
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(getContext().getText(titleId));
    }

    public void setHint(CharSequence hint) {
        etInput.setHint(hint);
    }

    public void setHint(int hintId) {
        this.setHint(getContext().getText(hintId));
    }

    /**
     * Moves the cursor to the end of the new text, so "abc" leaves it at position 3; null skips
     * the selection step.
     */
    public void setText(CharSequence text) {
        etInput.setText(text);
        if (text != null) {
            etInput.setSelection(text.length());
        }
    }

    public void setText(int textId) {
        this.setText(getContext().getText(textId));
    }

    public String getText() {
        return etInput.getText().toString();
    }

    public void setOnConfirmListener(OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public Object getTag() {
        return tag;
    }

    public EditTextDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence hint;
        private CharSequence text;

        private OnCancelListener onCancelListener;
        private OnClickListener onConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates a new dialog on each call; fields left null keep the layout's defaults.
         */
        public EditTextDialog builder() {
            EditTextDialog dialog = new EditTextDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (hint != null) {
                dialog.setHint(hint);
            }
            if (text != null) {
                dialog.setText(text);
            }
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            if (onConfirmListener != null) {
                dialog.setOnConfirmListener(onConfirmListener);
            }
            return dialog;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // Resolves the resource at once with the current context, so a later setContext does
            // not resolve it again.
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public Builder setHint(int hintId) {
            this.hint = context.getText(hintId);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setText(int textId) {
            this.text = context.getText(textId);
            return this;
        }


        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnConfirmListener(OnClickListener onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
            return this;
        }
    }
}
