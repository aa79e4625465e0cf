/*
 * Shows a modal anchored near the top of the screen with one password field, and hands the typed
 * text to an InputPasswordClickListener. onCreateDialog builds and sizes the window, focuses the
 * field and opens the soft keyboard after a short delay. onClick either closes the dialog or, when
 * the field is not empty, dismisses it and passes the text on. setListener should be called before
 * the dialog is shown so that the commit tap has a receiver.
 */
package com.caldanor.comp_user_center.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * 输入钱包密码弹框
 */
public class InputPasswordDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Receives the entered password; it is null until setListener is called.
     */
    private InputPasswordClickListener listener;
    /**
     * Bound in onCreateDialog and read in onClick, so onClick depends on the dialog having been
     * created first.
     */
    private EditText password;

    public interface InputPasswordClickListener {
        void onPasswordClick(String password);
    }

    /**
     * Takes no arguments; the listener is attached separately through setListener.
     */
    public static InputPasswordDialog getInstance() {
        return new InputPasswordDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        IcityBaseDialog dialog = new IcityBaseDialog(getActivity(),  R.style.wallet_set_password);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.user_center_layout_input_password_dialog, null);
        password = dialogView.findViewById(R.id.edit_wallet_password);
        password.requestFocus();
        // The 500 ms delay lets the dialog window attach before the keyboard is requested, because
        // requestFocus alone does not open it.
        password.postDelayed(() -> showKeyboard(password), 500);
        ImageView mBtnClose = dialogView.findViewById(R.id.img_close);
        mBtnClose.setOnClickListener(this);
        TextView textView = dialogView.findViewById(R.id.tv_commit_withdraw);
        textView.setOnClickListener(this);
        dialog.setContentView(dialogView);
        // Back is consumed here and routed to dismiss(), so the DialogFragment is removed and not
        // just its Dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the screen width minus 106 dp, which leaves 53 dp per side; at 1080 px and 3x
        // density that gives 1080 − 318 = 762 px.
        layoutParams.width = DeviceUtil.getDeviceScreenWidth(getActivity()) - DeviceUtil.dpTopx(getActivity(), 106);
        // TOP gravity makes layoutParams.y an offset from the top edge, here 90 dp.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = DeviceUtil.dpTopx(getActivity(), 90); //距顶部的距离
        window.setAttributes(layoutParams);
        return dialog;
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void setListener(InputPasswordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            dismiss();
        } else if (id == R.id.tv_commit_withdraw) {
            // An empty field shows a toast and keeps the dialog open; whitespace-only input counts
            // as non-empty and is passed on.
            if (!TextUtils.isEmpty(password.getText())) {
                //点击了提现
                dismiss();
                // The dialog is already dismissing when the listener receives the text.
                if (listener != null) {
                    listener.onPasswordClick(password.getText().toString());
                }
            } else {
                UIToolKit.getInstance().showToastShort(getActivity(), "钱包密码不能为空");
            }
        }
    }

}
