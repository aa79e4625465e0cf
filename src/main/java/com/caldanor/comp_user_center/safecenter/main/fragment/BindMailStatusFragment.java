/*
 * First step of resetting a forgotten wallet password by mail: shows whether a mailbox is bound.
 * Bound: the code can be mailed to it (AccountContent.Presenter.sendMailVerifyCode) and, once sent,
 * the host moves on to entering the code. Not bound: the host starts binding a mailbox.
 */
package com.caldanor.comp_user_center.safecenter.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

public class BindMailStatusFragment extends BaseFragment {

    private static final String KEY_HAS_BIND = "has_bind";
    private static final String KEY_EMAIL = "email";

    private AccountContent.Presenter mPresenter;
    private BindMailStatusEventListener listener;
    private boolean hasBind;
    private String email;
    private TextView tvStatus;
    private TextView tvAction;

    public static BindMailStatusFragment getInstance(boolean hasBind, String email) {
        BindMailStatusFragment fragment = new BindMailStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_HAS_BIND, hasBind);
        bundle.putString(KEY_EMAIL, email);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPresenter(AccountContent.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (BindMailStatusEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_bind_mail_status, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        hasBind = args.getBoolean(KEY_HAS_BIND, false);
        email = args.getString(KEY_EMAIL, "");
        tvStatus = view.findViewById(R.id.tv_mail_status);
        tvAction = view.findViewById(R.id.tv_mail_action);
        tvAction.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (hasBind) {
                    mPresenter.sendMailVerifyCode(email);
                } else {
                    listener.onBindMailClick();
                }
            }
        });
        showStatus();
        return view;
    }

    private void showStatus() {
        if (hasBind && !TextUtils.isEmpty(email)) {
            tvStatus.setText(getString(R.string.user_center_mail_bound, email));
            tvAction.setText(R.string.user_center_mail_send_code);
        } else {
            tvStatus.setText(R.string.user_center_mail_not_bound);
            tvAction.setText(R.string.user_center_bind_mail);
        }
    }

    /**
     * 绑定状态重新查询后的结果（如绑定邮箱后返回）
     */
    public void onCheckBindMail(boolean result, boolean hasBind, String email) {
        if (!result) {
            return;
        }
        this.hasBind = hasBind;
        this.email = email;
        if (tvStatus != null) {
            showStatus();
        }
    }

    /**
     * 邮箱验证码发送结果
     */
    public void onSendMailRes(boolean result, String message) {
        if (result) {
            listener.onSendMailVerifyCodeSuccess();
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), message);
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

    public interface BindMailStatusEventListener {
        void onBindMailClick();

        void onSendMailVerifyCodeSuccess();
    }
}
