/*
 * Shows a titleless dialog with a text field and cancel and confirm buttons for editing a remark.
 * It only reports clicks to an OnButtonClickListener and never dismisses itself. Text given
 * through setText before the dialog is first created is placed in the field.
 */
package com.dorvador.ofdview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.Utils;

public class RemarkDialog extends Dialog {

    private EditText editText;
    private TextView cancel;
    private TextView confirm;

    private OnButtonClickListener onButtonClickListener;

    private String text;

    public RemarkDialog(Context context) {
        super(context);
        // Has to run before setContentView, which initView calls during onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Read only when onCreate builds the view, so calling it after the dialog has been created
     * does not change the field.
     */
    public void setText(String text) {
        this.text = text;
    }

    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dorvador_revise_dialog_remark, null, false);
        // Views are found by name through Utils.getResourceId rather than by R.id constants.
        editText = inflate.findViewById(Utils.getResourceId(inflate.getContext(),"editText"));
        cancel = inflate.findViewById(Utils.getResourceId(inflate.getContext(),"cancel"));
        confirm = inflate.findViewById(Utils.getResourceId(inflate.getContext(),"confirm"));
        // Null or empty text leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, both buttons do nothing.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onCancel();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    // Passes the field's current text, which may be empty.
                    onButtonClickListener.onConfirm(editText.getText().toString());
                }
            }
        });
        setContentView(inflate);
    }

    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm(String text);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
}
