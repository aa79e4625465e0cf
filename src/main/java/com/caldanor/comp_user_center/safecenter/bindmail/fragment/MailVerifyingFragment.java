/*
 * Step "waiting for the mailbox": tells the user where the verification mail went (for a change,
 * the old and the new address) and offers to use another address.
 */
package com.caldanor.comp_user_center.safecenter.bindmail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;

public class MailVerifyingFragment extends BaseFragment {

    private IOnChangeMailClick listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (IOnChangeMailClick) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mail_verifying, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        boolean isReset = args.getBoolean("isReset", false);
        String email = args.getString("email", "");
        String newEmail = args.getString("newEmail", "");
        TextView tvMail = view.findViewById(R.id.tv_mail_address);
        tvMail.setText(isReset ? getString(R.string.user_center_mail_reset_to, email, newEmail)
                : getString(R.string.user_center_mail_sent_to, email));
        view.findViewById(R.id.tv_mail_change).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                listener.onChangeMailClick();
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

    public interface IOnChangeMailClick {
        void onChangeMailClick();
    }
}
