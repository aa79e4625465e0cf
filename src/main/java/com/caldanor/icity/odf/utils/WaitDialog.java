/*
 * A DialogFragment that shows a centered wait layout and ignores the back key. The style and theme
 * are set in onCreate before the dialog exists. Window settings and the key listener are applied
 * in onResume, once the dialog has been created. Any dismissal, by code or otherwise, calls the
 * optional dismiss listener.
 */
package com.caldanor.icity.odf.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.caldanor.icity.odf.R;

public class WaitDialog extends DialogFragment {
    private static final String TAG = "HintDialog";
    private boolean isTransparent = false;
    private OnDismissClickListener onDismissClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the fragment builds its dialog, for the style and theme to
        // apply.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.dialog_theme2;
        setStyle(style, theme);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, not just one triggered by the user.
        if (onDismissClickListener != null) {
            onDismissClickListener.onDismissClick();
        }
    }

    public void setOnDismissClickListener(OnDismissClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.odf_dialog_wait, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // When no dialog was created, the fragment stops treating itself as a dialog, so the base
        // class does not try to attach the view to a missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If getDialog() returns null, the resulting exception is caught and printed, and none
            // of the settings below are applied.
            Window window = getDialog().getWindow();
            // 获得窗体对象
            int gravity = Gravity.CENTER;
            window.setGravity(gravity);
            // 设置宽度和高度
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            //设置背景透明度为0f
            if (isTransparent) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0f;
                window.setAttributes(windowParams);
            }
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for the back key consumes it, so the dialog cannot be closed
                    // with back. Other keys are passed through.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDismissClickListener {
        void onDismissClick();
    }
}
