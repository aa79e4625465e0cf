/*
 * Handles the first step of changing the phone number: the user re-enters the password. A text
 * watcher enables the commit button once the field holds at least six characters. Commit checks
 * the trimmed text and calls the presenter's verifyPwd, and the result comes back through
 * onGetPwdCallback. On success the callback tells the host activity to move on. The host must
 * implement IChangePhoneListener, and setPresent must be called before the user commits.
 */
package com.caldanor.comp_user_center.safecenter.changephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.activity.FindPasswordActivity;
import com.caldanor.comp_user_center.safecenter.ChangeMainEventListener;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

public class ChangePhoneFragment extends BaseFragment implements ChangeMainEventListener.ChangeListener {

    private static final String TAG = "ChangePhoneFragment";
    private boolean isHidden = true;
    private EditText mPwdEt;
    private String strPwd;
    private TextView mCommitTv;
    private ToggleButton mTbShowPwd;
    /**
     * True once the raw field text has six or more characters; showBtCommint reads it to enable or
     * disable the commit button.
     */
    private boolean isPwdCorrect = false;
    private AccountContent.Presenter mPresenter;
    private IChangePhoneListener iChangePhoneListener;

    /**
     * Routes the three clickable views: commit, the feedback link and the forgot-password link.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.et_commit) {
                getVerify();
            } else if (id == R.id.tv_1) {
                gotoFeedback();
            } else if (id == R.id.tv_2) {
                gotoForget();
            }
        }
    };

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // The cast throws ClassCastException if the host activity does not implement
        // IChangePhoneListener.
        iChangePhoneListener = (IChangePhoneListener) mActivity;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_change_phone, null);
        initView(view);
        return view;
    }


    private void initView(View view) {

        mPwdEt = view.findViewById(R.id.et_pwd);
        mPwdEt.addTextChangedListener(new EditChangedListener(mPwdEt));
        mCommitTv = view.findViewById(R.id.et_commit);
        mCommitTv.setOnClickListener(listener);
        mTbShowPwd = view.findViewById(R.id.tb_showpwd);
        mTbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPwdEt.postInvalidate();
                CharSequence charSequence = mPwdEt.getText();
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text; the text of an EditText is an Editable, which is Spannable.
                if (charSequence != null) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        view.findViewById(R.id.tv_1).setOnClickListener(listener);
        view.findViewById(R.id.tv_2).setOnClickListener(listener);
        // isPwdCorrect starts false, so the button starts disabled until the watcher sees six
        // characters.
        showBtCommint();
        // If showing the keyboard fails, for example because the host is not a BaseActivity, the
        // error is only logged.
        try {
            ((BaseActivity) requireActivity()).showInputMethod(mPwdEt);
        } catch (Exception e) {
            LogProxy.d(TAG, "NULL");
        }
    }

    private void gotoFeedback() {
        ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
    }

    private void gotoForget() {
        Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
        // Fills the password-recovery screen with the stored phone number under the "ACCOUNT"
        // extra.
        intent.putExtra("ACCOUNT", SpHelper.getInstance().getUserInfoBean().getPhoneNum());
        startActivity(intent);

    }

    private void getVerify() {
        // The text is trimmed here, but the watcher counts the raw length. For example, "  abc  "
        // (7 characters) enables the button, then trims to "abc" (3) and gets the too-short toast.
        strPwd = mPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(strPwd)) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error41));
            return;
        }
        if (strPwd.length() < 6) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error51));
            return;
        }
        gotoLogin();
    }

    private void gotoLogin() {
        // mPresenter is assigned only by setPresent.
        mPresenter.verifyPwd(strPwd);
    }

    @Override
    public void onGetPwdCallback(boolean isSucceed, String result) {
        if (isSucceed) {
            iChangePhoneListener.onGetPwdCallback();
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), result);
        }
    }

    public void setPresent(AccountContent.Presenter mPresent) {
        mPresenter = mPresent;
    }

    private void showBtCommint() {
        if (isPwdCorrect) {
            mCommitTv.setClickable(true);
            mCommitTv.setBackgroundResource(R.drawable.user_center_background_selector_setting_btn_new);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    @Override
    public String getTitle() {
        return "更改手机号第一步";
    }

    @Override
    public String getViewName() {
        return TAG;
    }

    /**
     * Recomputes isPwdCorrect after each edit of the password field and refreshes the button
     * state.
     */
    private class EditChangedListener implements TextWatcher {
        private EditText et;
        private CharSequence temp;//monitor changed

        EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et.getId() == R.id.et_pwd) {
                // 密码长度是否足够
                isPwdCorrect = temp.length() >= 6;
                // 是否可点击提交按钮
                showBtCommint();
            }
        }
    }

    public interface IChangePhoneListener {
        void onGetPwdCallback();
    }

}
