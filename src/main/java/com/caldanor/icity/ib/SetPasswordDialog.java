package com.caldanor.icity.ib;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 提示先设置钱包密码：去设置交给 GoToSafeListener（打开安全中心），取消时可顺带关闭宿主页面
 */
public class SetPasswordDialog extends DialogFragment {

    public interface GoToSafeListener {
        void onGoToSafeClick();
    }

    private GoToSafeListener mListener;
    private boolean mCanFinish;

    public void setListener(GoToSafeListener listener) {
        mListener = listener;
    }

    /**
     * 取消时是否关闭宿主 Activity
     */
    public void setmCanFinish(boolean canFinish) {
        mCanFinish = canFinish;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("设置钱包密码")
                .setMessage("为了您的资金安全，请先设置钱包密码")
                .setPositiveButton("去设置", (d, w) -> {
                    if (mListener != null) {
                        mListener.onGoToSafeClick();
                    }
                })
                .setNegativeButton("取消", (d, w) -> {
                    if (mCanFinish && getActivity() != null) {
                        getActivity().finish();
                    }
                })
                .create();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
