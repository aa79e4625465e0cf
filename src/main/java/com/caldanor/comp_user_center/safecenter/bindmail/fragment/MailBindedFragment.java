/*
 * Step "mailbox bound": shows the bound address and offers to change it.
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

public class MailBindedFragment extends BaseFragment {

    private IOnModifyClickedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (IOnModifyClickedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mail_binded, container, false);
        TextView tvMail = view.findViewById(R.id.tv_mail_address);
        tvMail.setText(getArguments() == null ? "" : getArguments().getString("bindedEmail", ""));
        view.findViewById(R.id.tv_mail_modify).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                listener.onModifyClicked();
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

    public interface IOnModifyClickedListener {
        void onModifyClicked();
    }
}
