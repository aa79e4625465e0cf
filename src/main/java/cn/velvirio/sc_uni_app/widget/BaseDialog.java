/*
 * The app's confirm dialog: a message with a confirm and a cancel button (the cancel button can
 * be hidden). Built fluently: new BaseDialog(ctx).builder().setMessage(..).setPositiveButton(..)
 * .show(); a button runs its listener and closes the dialog.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class BaseDialog {

    protected Context mContext;
    private Dialog dlg;
    protected DialogInterface.OnClickListener mPositiveBtnClickListener;
    protected DialogInterface.OnClickListener mNegativeBtnClickListener;
    protected TextView mMessage;
    protected TextView mPositiveBtnText;
    protected TextView mNegativeBtnText;

    public BaseDialog(Context context) {
        this.mContext = context;
    }

    public BaseDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sc_base, null);
        dlg = new Dialog(mContext, R.style.BaseDialogStyle);
        dlg.setCanceledOnTouchOutside(false);
        mMessage = view.findViewById(R.id.txtMsg);
        mPositiveBtnText = view.findViewById(R.id.confirm);
        mNegativeBtnText = view.findViewById(R.id.cancel);
        mPositiveBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveBtnClickListener != null) {
                    mPositiveBtnClickListener.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        mNegativeBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeBtnClickListener != null) {
                    mNegativeBtnClickListener.onClick(dlg, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
        dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseDialog setMessage(int messageId) {
        mMessage.setText(mContext.getText(messageId));
        return this;
    }

    public BaseDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public BaseDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId).toString(), listener);
    }

    public BaseDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveBtnText.setText(text);
        mPositiveBtnClickListener = listener;
        return this;
    }

    public BaseDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId).toString(), listener);
    }

    public BaseDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeBtnText.setText(text);
        mNegativeBtnClickListener = listener;
        return this;
    }

    public BaseDialog setNegativeButtonHide(boolean hide) {
        mNegativeBtnText.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        dlg.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public boolean isShowing() {
        return dlg != null && dlg.isShowing();
    }

    public void show() {
        dlg.show();
    }

    public void dismiss() {
        if (dlg != null && dlg.isShowing()) dlg.dismiss();
    }
}
