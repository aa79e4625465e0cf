package com.caldanor.icity.ib.wallet;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

/**
 * 设置（或找回后重设）6 位数字钱包密码：两次输入一致且不是简单密码才提交
 */
public class SetWalletPasswordFragment extends Fragment {

    private static final String ARG_RESET = "is_reset";
    private static final String ARG_FROM_WALLET = "is_from_wallet";

    private AccountContent.Presenter mPresenter;
    private EditText mPwd;
    private EditText mPwdAgain;

    /**
     * @param isReset    找回密码后重设（提交 resetWalletPassword），否则首次设置（setWalletPsdV1）
     * @param fromWallet 是否从钱包页进入
     */
    public static Fragment getInstance(boolean isReset, boolean fromWallet) {
        SetWalletPasswordFragment fragment = new SetWalletPasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_RESET, isReset);
        args.putBoolean(ARG_FROM_WALLET, fromWallet);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPresenter(AccountContent.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mPwd = passwordField("请输入 6 位数字钱包密码");
        mPwdAgain = passwordField("请再次输入");
        root.addView(mPwd);
        root.addView(mPwdAgain);
        Button submit = new Button(requireContext());
        submit.setText("确定");
        submit.setOnClickListener(v -> submit());
        root.addView(submit);
        return root;
    }

    private EditText passwordField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return et;
    }

    void submit() {
        String pwd = mPwd.getText().toString();
        String again = mPwdAgain.getText().toString();
        if (!StringUtil.isAccessSafePwd(pwd)) {
            IcityToast.getInstance().showToastShort(getContext(), "请输入 6 位数字，不能是相同或连续的数字");
            return;
        }
        if (!TextUtils.equals(pwd, again)) {
            IcityToast.getInstance().showToastShort(getContext(), "两次输入的密码不一致");
            return;
        }
        if (mPresenter == null) {
            return;
        }
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_RESET)) {
            mPresenter.resetWalletPassword(pwd, "");
        } else {
            mPresenter.setWalletPsdV1(pwd);
        }
    }

    /**
     * 设置结果：成功后关闭本页
     */
    public void onResetWalletPassword(boolean success, String msg) {
        IcityToast.getInstance().showToastShort(getContext(), TextUtils.isEmpty(msg) ? (success ? "设置成功" : "设置失败") : msg);
        if (success && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
