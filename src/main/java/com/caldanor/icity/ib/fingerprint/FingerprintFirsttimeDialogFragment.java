package com.caldanor.icity.ib.fingerprint;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 首次进入需要验证的页面时的说明：可以用指纹代替密码
 */
public class FingerprintFirsttimeDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("指纹验证")
                .setMessage("已开启指纹验证，您可以使用指纹代替密码完成验证")
                .setPositiveButton("我知道了", (d, w) -> dismissAllowingStateLoss())
                .create();
    }
}
