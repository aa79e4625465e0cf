/*
 * A three-button dialog (cancel, middle, confirm) that passes each click to one listener set by
 * the caller. The layout is inflated and wired in onCreate. onClick picks a listener method by the
 * id of the view that was clicked.
 */
package com.caldanor.icity.odf.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.caldanor.icity.odf.R;

public class SaveDialog extends Dialog implements View.OnClickListener{
    private OnButtonClickListener onButtonClickListener;

    public SaveDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in dialog_save, or the setOnClickListener calls
        // throw when the dialog is created.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save, null);
        View cancelText = view.findViewById(R.id.dialog_cancel);
        cancelText.setOnClickListener(this);
        View confirmText = view.findViewById(R.id.dialog_confirm);
        confirmText.setOnClickListener(this);
        View middleText = view.findViewById(R.id.dialog_middle);
        middleText.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onCancel();
            }
        } else if (id == R.id.dialog_confirm) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onConfirm();
            }
        } else if (id == R.id.dialog_middle) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onMiddle();
            }
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener{
        void onMiddle();
        void onConfirm();
        void onCancel();
    }
}
