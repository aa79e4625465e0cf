/*
 * Runs the first step of a password reset. The user enters a value, the presenter resolves it to a
 * phone number and corporate code, and then it requests an SMS code for them. Control runs from
 * doVerify to getBossPhone, then onGetPhone, getBossVerifyCode and showVerifyCode. From there a
 * VerifyCodeActivity is started with request code 9527, and its RESULT_OK reply is forwarded to
 * BossSetPasswordActivity before this screen finishes. The progress dialog opened in doVerify
 * stays up across both presenter requests and is closed by whichever callback ends the chain.
 */
package com.caldanor.comp_user_center.forgetpassword.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.comp_user_center.forgetpassword.presenter.BossFindPasswordPresenter;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

@Route(path = "/user/BossFindPasswordActivity")
public class BossFindPasswordActivity extends BaseActivity implements View.OnClickListener, FindPasswordContract.BossPasswordView {

    private EditText mEtPwd;
    /**
     * Decides whether the commit button is enabled; the text watcher writes it and showBtCommint
     * reads it.
     */
    private boolean isLength = false;
    private TextView mTvCommit;
    private BossFindPasswordPresenter bossFindPasswordPresenter;

    @Override
    public String getTitleName() {
        return getResources().getString(R.string.user_center_title_forgetpwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_activity_boss_find_password);
        CommonToolbar toolbar = findViewById(R.id.common_toolbar);
        bossFindPasswordPresenter = new BossFindPasswordPresenter(this);
        toolbar.mTitleTv.setText(R.string.user_center_title_forgetpwd);
        toolbar.mBackRl.setOnClickListener(this);
        mEtPwd = findViewById(R.id.et_pwd);
        mTvCommit = findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(this);
        mEtPwd.addTextChangedListener(new EditChangedListener(mEtPwd));
        showInputMethod(mEtPwd);
        // Applies the initial disabled state, since isLength starts false and no text change has
        // fired yet.
        showBtCommint();
    }

    /**
     * Left empty on this screen; the reset request itself is sent from BossSetPasswordActivity.
     */
    @Override
    public void onResetPassword(boolean success, String message) {

    }

    @Override
    public void showVerifyCode(boolean finishPage, String sendToNo, String corporateCode) {
        hideProgressDialog();
        if (finishPage) {
            hideInputMethod();
            Intent intent = new Intent(this, VerifyCodeActivity.class);
            intent.putExtra("sendToNo", sendToNo);
            intent.putExtra("corporateCode", corporateCode);
            intent.putExtra("requestCode", false);
            intent.putExtra("emsType", "findPassword");
            startActivityForResult(intent, 9527);
        } else {
            UIToolKit.getInstance().showToastShort(this, sendToNo);
        }
    }

    @Override
    public void onGetPhone(boolean success, String phone, String corporateCode) {
        if(success) {
            bossFindPasswordPresenter.getBossVerifyCode(phone, corporateCode);
        } else {
            hideProgressDialog();
            if(TextUtils.isEmpty(phone)) {
                UIToolKit.getInstance().showToastShort(this, "人气太旺了");
            } else {
                UIToolKit.getInstance().showToastShort(this, phone);
            }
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

        /**
         * Recomputes the enable state from the text reference captured in beforeTextChanged. More
         * than one character enables the button: "ab" enables it, while "a" or empty disables it.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int num = et.getId();
            if (num == R.id.et_pwd) {
                isLength = (temp.toString().length() > 1) ? true : false;
                showBtCommint();
            }
        }
    }

    /**
     * Sets clickability and background together so the button looks pressable only when it is.
     */
    private void showBtCommint() {
        if (isLength) {
            mTvCommit.setClickable(true);
            mTvCommit.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mTvCommit.setClickable(false);
            mTvCommit.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    /**
     * Empty input shows the hint as a toast and returns before showProgressDialog, so no dialog is
     * left open.
     */
    private void doVerify() {
        String phone = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.user_center_password_hint));
            return;
        }
        showProgressDialog();
        bossFindPasswordPresenter.getBossPhone(phone);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return continues. The code, number and corporate code returned by
        // VerifyCodeActivity become the extras that BossSetPasswordActivity reads as code, phone
        // and corporateCode.
        if (requestCode == 9527 && resultCode == RESULT_OK) {
            String smsCode = data.getStringExtra("codeInput");
            String corporateCode = data.getStringExtra("corporateCode");
            Intent intent = new Intent(this, BossSetPasswordActivity.class);
            String sendToNo = data.getStringExtra("sendToNo");
            intent.putExtra("code", smsCode);
            intent.putExtra("phone", sendToNo);
            intent.putExtra("corporateCode", corporateCode);
            startActivity(intent);
            // Finishing drops this step, so going back from the next screen does not return here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        bossFindPasswordPresenter.unSubscribe();
        super.onDestroy();
    }
}
