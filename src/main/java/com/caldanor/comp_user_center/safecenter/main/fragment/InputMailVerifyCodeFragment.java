/*
 * Second step of resetting a forgotten wallet password by mail: the code from the mailbox and the
 * new six-digit wallet password go to AccountContent.Presenter.resetWalletPassword; the host shows
 * the outcome (onResetWalletPassword).
 */
package com.caldanor.comp_user_center.safecenter.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

public class InputMailVerifyCodeFragment extends BaseFragment {

    private AccountContent.Presenter mPresenter;
    private VerifyCodeEventListener listener;

    public static InputMailVerifyCodeFragment getInstance() {
        return new InputMailVerifyCodeFragment();
    }

    public void setPresenter(AccountContent.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (VerifyCodeEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_input_mail_code, container, false);
        final EditText etCode = view.findViewById(R.id.et_mail_code);
        final EditText etPwd = view.findViewById(R.id.et_wallet_pwd);
        view.findViewById(R.id.tv_mail_code_commit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String code = etCode.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    UIToolKit.getInstance().showToastShort(getActivity(), getString(R.string.user_center_mail_code_empty));
                    return;
                }
                if (!pwd.matches("\\d{6}")) {
                    UIToolKit.getInstance().showToastShort(getActivity(), getString(R.string.user_center_wallet_pwd_rule));
                    return;
                }
                listener.onCheckCodeSuccess();
                mPresenter.resetWalletPassword(pwd, code);
            }
        });
        return view;
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public interface VerifyCodeEventListener {
        void onCheckCodeSuccess();

        void onSendMailVerifyCodeSuccess();
    }
}
