/*
 * Completes the reset started by BossFindPasswordActivity. It takes the SMS code, phone and
 * corporate code from its launch intent, collects a new password twice, and sends all four to the
 * presenter's resetPassword. Two text watchers keep isLength and mConfirm up to date, and the
 * commit button is enabled only when both are true. doVerify repeats the checks on the current
 * text before sending. onResetPassword ends the flow: it finishes on success or shows the
 * presenter's message otherwise, and it is the only place that closes the progress dialog opened
 * in doVerify.
 */
package com.caldanor.comp_user_center.forgetpassword.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.comp_user_center.forgetpassword.presenter.BossFindPasswordPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

@Route(path = "/user/BossSetPasswordActivity")
public class BossSetPasswordActivity extends BaseActivity implements View.OnClickListener, FindPasswordContract.BossPasswordView {

    /**
     * True when the first field passes StringUtil.isRegisterPwSafe; mConfirm holds the same result
     * for the confirmation field.
     */
    private boolean isLength = false;
    private boolean mConfirm = false;
    private EditText mEtPwd;
    private EditText mEtPwdConfirm;
    private TextView mTvCommit;
    private TextView mNoticeTv;
    private BossFindPasswordPresenter mBossFindPasswordPresenter;
    /**
     * These three come from the launch intent and stay null if it lacks them; they go unchanged
     * into resetPassword.
     */
    private String mCode;
    private String mPhone;
    private String mCorporateCode;

    @Override
    public String getTitleName() {
        return getResources().getString(R.string.user_center_title_setpwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_activity_boss_set_password);
        CommonToolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.mTitleTv.setText(R.string.user_center_title_setpwd);
        toolbar.mBackRl.setOnClickListener(this);
        mEtPwd = findViewById(R.id.et_pwd);
        Intent intent = getIntent();
        // Without an intent the three values stay null and are still passed to the presenter on
        // commit.
        if (intent != null) {
            mCode = intent.getStringExtra("code");
            mCorporateCode = intent.getStringExtra("corporateCode");
            mPhone = intent.getStringExtra("phone");
        }
        mBossFindPasswordPresenter = new BossFindPasswordPresenter(this);
        mEtPwdConfirm = findViewById(R.id.et_pwd_confirm);
        mTvCommit = findViewById(R.id.tv_commit);
        mNoticeTv = findViewById(R.id.tv_notice);
        mTvCommit.setOnClickListener(this);
        mEtPwd.addTextChangedListener(new EditChangedListener(mEtPwd));
        mEtPwdConfirm.addTextChangedListener(new EditChangedListener(mEtPwdConfirm));
        // Each toggle switches only its own field between masked and plain text;
        // HideReturnsTransformationMethod shows the characters as typed.
        ToggleButton toggleButton = findViewById(R.id.bt_show_pwd);
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        ToggleButton toggleBtConfirm = findViewById(R.id.bt_show_confirm_pwd);
        toggleBtConfirm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mEtPwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtPwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        showInputMethod(mEtPwd);
        // Starts disabled because both flags stay false until both fields have been edited.
        showBtCommint(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEtPwd != null) {
            mEtPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideInputMethod();
                }
            }, 50);
        }
    }

    /**
     * Left empty; on this screen only onResetPassword receives results.
     */
    @Override
    public void onGetPhone(boolean success, String phone, String corporateCode) {

    }

    @Override
    public void showVerifyCode(boolean finishPage, String sendToNo, String corporateCode) {

    }

    @Override
    public void onResetPassword(boolean success, String message) {
        hideProgressDialog();
        if (success) {
            UIToolKit.getInstance().showToastShort(this, "修改成功，请去登陆");
            finish();
        } else {
            UIToolKit.getInstance().showToastShort(this, message);
        }
    }

    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本
        private EditText et;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int et_id = et.getId();
            if (et_id == R.id.et_pwd) {
                isLength = StringUtil.isRegisterPwSafe(temp.toString());
                showBtCommint(true);
            }
            if (et_id == R.id.et_pwd_confirm) {
                mConfirm = StringUtil.isRegisterPwSafe(temp.toString());
                showBtCommint(true);
            }
        }
    }

    private void showBtCommint(boolean showSafe) {
        // Both fields must pass the safety check. For example, a valid new password with an empty
        // confirmation keeps the button disabled.
        if (isLength && mConfirm) {
            mTvCommit.setClickable(true);
            mTvCommit.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mTvCommit.setClickable(false);
            mTvCommit.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    /**
     * Checks run on the confirmation first and the new password second, so when both are empty the
     * confirmation error is the one shown.
     */
    private void doVerify() {
        String newPw = mEtPwd.getText().toString();
        String newPw_confirm = mEtPwdConfirm.getText().toString();
        if (TextUtils.isEmpty(newPw_confirm)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_login_error41));
            return;
        }
        if (!StringUtil.isRegisterPwSafe(newPw_confirm)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_password));
            return;
        }
        if (TextUtils.isEmpty(newPw)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_login_error42));
            return;
        }
        if (!StringUtil.isRegisterPwSafe(newPw)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_password));
            return;
        }
        // Only the new password is trimmed. The comparison below therefore uses the trimmed new
        // value against the confirmation as typed, and the trimmed value is what gets sent.
        if (!TextUtils.isEmpty(newPw)) {
            newPw = newPw.trim();
        }
        // TextUtils.equals compares content, and a mismatch stops with the modify_error9 toast
        // before any dialog or request.
        if (!TextUtils.equals(newPw, newPw_confirm)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_modify_error9));
            return;
        }
        showProgressDialog();
        mBossFindPasswordPresenter.resetPassword(newPw, mCorporateCode, mCode, mPhone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) {
            finish();
        } else if (id == R.id.tv_commit) {
            doVerify();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving so it does not remain over the previous screen.
        hideInputMethod();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mBossFindPasswordPresenter.unSubscribe();
        super.onDestroy();
    }
}
