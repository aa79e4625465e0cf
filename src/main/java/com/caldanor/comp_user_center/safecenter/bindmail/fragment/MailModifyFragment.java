/*
 * Step "change mailbox": sends the verification to the new address; the host reports the result
 * through onMailReseted and, on success, this step hands on to the verifying step.
 */
package com.caldanor.comp_user_center.safecenter.bindmail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.bindmail.MailBindMainListener;
import com.caldanor.comp_user_center.safecenter.bindmail.contract.BindMailContract;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.UIToolKit;

public class MailModifyFragment extends BaseFragment implements MailBindMainListener.MailModifyListener {

    private BindMailContract.Presenter mPresenter;
    private IMailResetedListener listener;

    public void setPresenter(BindMailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (IMailResetedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mail_typein, container, false);
        final EditText etMail = view.findViewById(R.id.et_mail);
        view.findViewById(R.id.tv_mail_send).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String email = etMail.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    UIToolKit.getInstance().showToastShort(getActivity(), getString(R.string.user_center_mail_invalid));
                    return;
                }
                mPresenter.sendMail(email, "resetBinding");
            }
        });
        return view;
    }

    @Override
    public void onMailReseted(boolean isSuccess, String msg) {
        if (isSuccess) {
            listener.onBindMailReseted();
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public interface IMailResetedListener {
        void onBindMailReseted();
    }
}
