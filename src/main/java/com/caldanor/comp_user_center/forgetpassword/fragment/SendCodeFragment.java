/*
 * Lets the user choose how to receive a verification code, depending on whether an email is bound.
 * Arguments from getInstance decide the layout. With a mail, the note names the address and both
 * buttons listen. Without one, the note says no mail is bound, the send button is relabelled to
 * find by phone, and the phone button is hidden. Choosing the phone route is reported to the host
 * activity through SendCodeEventListener.showFindByPhone.
 */
package com.caldanor.comp_user_center.forgetpassword.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.icity.base.BaseFragment;

/**
 * @Title: SendCodeFragment
 * @Description: 选择获取验证码的方式
 */
public class SendCodeFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_IS_HAVE_MAIL = "IS_HAVE_MAIL";
    private static final String KEY_BIND_MAIL = "BIND_MAIL";
    private FindPasswordContract.Presenter presenter;
    private boolean isHaveMail;
    private String email;
    private SendCodeEventListener listener;

    public static SendCodeFragment getInstance(boolean isHaveMail, String mail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_HAVE_MAIL, isHaveMail);
        bundle.putString(KEY_BIND_MAIL, mail);
        SendCodeFragment fragment = new SendCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SendCodeEventListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (SendCodeEventListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_find_password_send_code, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }


    private void initView(View view) {
        // getArguments is used without a null check, so the fragment must be created through
        // getInstance. A missing flag defaults to false, which gives the no-mail layout.
        isHaveMail = getArguments().getBoolean(KEY_IS_HAVE_MAIL, false);
        email = getArguments().getString(KEY_BIND_MAIL);
        TextView noteText = view.findViewById(R.id.tv_note);
        TextView sendCodeBtn = view.findViewById(R.id.tv_send_code);
        TextView phoneBtn = view.findViewById(R.id.tv_find_by_phone);
        if (isHaveMail) {
            noteText.setText(getString(R.string.user_center_find_password_note, email));
            sendCodeBtn.setOnClickListener(this);
            phoneBtn.setOnClickListener(this);
        } else {
            noteText.setText(getString(R.string.user_center_find_pasword_not_bind_mail));
            sendCodeBtn.setText(R.string.user_center_find_password_by_phone);
            sendCodeBtn.setOnClickListener(this);
            phoneBtn.setVisibility(View.GONE);
        }

    }

    public void setPresenter(FindPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_send_code) {
            // This button stands for the phone route only when no mail is bound, matching its
            // relabelling in initView.
            if (!isHaveMail) {
                listener.showFindByPhone();
            }
        } else if (id == R.id.tv_find_by_phone) {
            // This button is reachable only when a mail is bound, since initView hides it
            // otherwise.
            listener.showFindByPhone();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return null;
    }

    public interface SendCodeEventListener {
        void showFindByPhone();
    }
}
