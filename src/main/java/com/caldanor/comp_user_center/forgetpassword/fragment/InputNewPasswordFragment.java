/*
 * Final step of the phone flow. It takes the phone and verification code from its arguments and
 * lets the user type a new password. On submit, once StringUtil.isRegisterPwSafe accepts the trimmed
 * text, it sends the phone, the trimmed password and the code to
 * FindPasswordContract.Presenter.resetPassword; otherwise a toast explains the password rule. A
 * second button toggles the password between masked and plain text, and the button's selected
 * state is the only record of which mode is on.
 */
package com.caldanor.comp_user_center.forgetpassword.fragment;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.IcityToast;

/**
 * @Title: InputNewPasswordFragment
 * @Description: 输入密码界面
 */
public class InputNewPasswordFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_PHONE = "PHONE";
    private static final String KEY_CODE = "code";
    private EditText newPassword;
    private TextView showPassword;
    private FindPasswordContract.Presenter presenter;
    private String code;
    private String phoneNum;

    public static InputNewPasswordFragment getInstance(String phone, String code) {
        InputNewPasswordFragment fragment = new InputNewPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_CODE, code);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InputNewPasswordFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phoneNum and code are read once here and passed unchanged to resetPassword; both are
        // null if the fragment was not built by getInstance.
        if (getArguments() != null) {
            phoneNum = getArguments().getString(KEY_PHONE);
            code = getArguments().getString(KEY_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_find_password_input_new_password, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        newPassword = view.findViewById(R.id.et_pwd);
        TextView commitBtn = view.findViewById(R.id.tv_commit);
        showPassword = view.findViewById(R.id.et_showpwd);
        showPassword.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    public void setPresenter(FindPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_commit) {
            //提交新密码，修改
            if (StringUtil.isRegisterPwSafe(newPassword.getText().toString().trim())) {
                // presenter must have been set through setPresenter before this tap, otherwise
                // this call throws on null.
                presenter.resetPassword(phoneNum, newPassword.getText().toString().trim(), code);
            } else {
                IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.user_center_password));
            }
        } else if (id == R.id.et_showpwd) {
            // Selected means the password is currently visible. Starting unselected, the first tap
            // switches to HideReturnsTransformationMethod and the label to hide, then selected is
            // flipped to true; the next tap masks the password again.
            if (v.isSelected()) { //隐藏密码
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPassword.setText(getResources().getString(R.string.user_center_tv_show_code));
            } else { //展示密码
                newPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showPassword.setText(getResources().getString(R.string.user_center_tv_hide_code));
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text. The Editable from an EditText is Spannable, which makes the cast hold.
            CharSequence text = newPassword.getText();
            if (text != null) {
                final Spannable sp = (Spannable) text;
                final int len = text.length();
                Selection.setSelection(sp, len);
            }
            // Flipping the state last keeps the check above reading the mode that was active
            // before the tap.
            v.setSelected(!v.isSelected());
        }
    }

    @Override
    public String getTitle() {
        return "输入新密码";
    }

    @Override
    public String getViewName() {
        return "InputNewPasswordFragment";
    }
}
