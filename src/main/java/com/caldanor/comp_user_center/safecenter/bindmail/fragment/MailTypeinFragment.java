/*
 * Step "enter a mailbox": checks the address and asks the presenter to mail the verification,
 * as a first binding or (argument resetBinding) as the new address of a change.
 */
package com.caldanor.comp_user_center.safecenter.bindmail.fragment;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.bindmail.MailBindMainListener;
import com.caldanor.comp_user_center.safecenter.bindmail.contract.BindMailContract;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.UIToolKit;

public class MailTypeinFragment extends BaseFragment implements MailBindMainListener.MailNoBindListener {

    private BindMailContract.Presenter mPresenter;

    public void setPresenter(BindMailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mail_typein, container, false);
        final boolean resetBinding = getArguments() != null && getArguments().getBoolean("resetBinding", false);
        final EditText etMail = view.findViewById(R.id.et_mail);
        TextView tvSend = view.findViewById(R.id.tv_mail_send);
        tvSend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String email = etMail.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    UIToolKit.getInstance().showToastShort(getActivity(), getString(R.string.user_center_mail_invalid));
                    return;
                }
                mPresenter.sendMail(email, resetBinding ? "resetBinding" : "binding");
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

    public interface IMailSendedListener {
        void onBindMailSended();
    }
}
