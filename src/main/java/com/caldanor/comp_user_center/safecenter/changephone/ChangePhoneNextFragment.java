/*
 * Second step of changing the account phone number: the user enters a new number, requests a
 * verification code for it, then submits the number with the code. Clicks go through one listener
 * to the presenter passed in by setPresent. Results come back through the ChangeNextListener
 * callbacks, which either start a 60-second resend countdown or report success to the hosting
 * activity. Two text watchers keep length flags for the number and code fields, and the commit
 * button is clickable only while both flags hold. The activity must implement IChangeNextListener,
 * and the presenter must be set before any button is pressed.
 */
package com.caldanor.comp_user_center.safecenter.changephone;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.ChangeMainEventListener;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

public class ChangePhoneNextFragment extends BaseFragment implements ChangeMainEventListener.ChangeNextListener {

    private static final String TAG = ChangePhoneNextFragment.class.getSimpleName();

    private EditText mPhoneEt;
    private EditText mVerifyEt;
    private TextView mCommitTv;
    private TextView mObtainBtn;

    private String strPhone;
    private String strCode;
    /**
     * Set by the text watchers. The phone flag holds when the field has exactly 11 characters and
     * the code flag when it has exactly 4. Both start false, so commit begins disabled.
     */
    private boolean isPhoneNumCorrect = false;
    private boolean isCodeCorrect = false;

    private AccountContent.Presenter mPresenter;
    /**
     * Resend countdown, created anew on each successful code request and cancelled in onDestroy.
     */
    private TimeCount time;
    private  IChangeNextListener iChangeNextListener;

    public interface IChangeNextListener{
        void onResetPhoneSuccess();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unchecked cast: attaching to an activity that does not implement IChangeNextListener
        // throws ClassCastException here.
        iChangeNextListener=(IChangeNextListener)activity;
    }

    /**
     * Must be called before the user can press obtain or commit, since both send through
     * mPresenter.
     */
    public void setPresent(AccountContent.Presenter presenter){
        this.mPresenter=presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_change_phone_next, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        mPhoneEt = view.findViewById(R.id.et_phone);
        mVerifyEt =  view.findViewById(R.id.et_verifycode);

        mPhoneEt.addTextChangedListener(new EditChangedListener(mPhoneEt));
        mVerifyEt.addTextChangedListener(new EditChangedListener(mVerifyEt));
        EditText edtPhone = view.findViewById(R.id.et_phone);
        edtPhone.setHint(R.string.user_center_et_hint_9);
        mCommitTv = view.findViewById(R.id.et_commit);
        mCommitTv.setOnClickListener(listener);
        mObtainBtn = view.findViewById(R.id.et_obtaincode);
        mObtainBtn.setOnClickListener(listener);
        TextView textView = view.findViewById(R.id.tv_2);
        textView.setOnClickListener(listener);
        // Applies the initial disabled state, because no watcher has fired yet.
        showBtCommint();
    }

    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.et_commit) {
                getVerify();
            } else if (id == R.id.et_obtaincode) {//获取新手机验证码
                doVerifyCode();
            }else if (id == R.id.tv_2) {
                ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
            }
        }
    };

    private void doVerifyCode() {
        // Disabled before validation so a second tap cannot send another request while this one is
        // pending. Every failure path re-enables it, and on success the countdown keeps it
        // disabled.
        mObtainBtn.setClickable(false);
        String phone = mPhoneEt.getText().toString();

        // The length check runs first, so an entry of 10 digits is rejected before
        // StringUtil.isPhone is consulted.
        if (phone.length() == 11 && StringUtil.isPhone(phone))
            doSendCode(phone);
        else {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error1));
            mObtainBtn.setClickable(true);
        }
    }

    private void doSendCode(String phone) {
        mPresenter.sendVerifyCode(phone);
    }

    @Override
    public void onGetVerifyCodeCallback(boolean isSuccess, String string) {
        if (isSuccess) {
            mVerifyEt.requestFocus();
            // 60000 ms in total with 1000 ms ticks, so the button counts down in whole seconds
            // before a new code can be requested.
            time=new TimeCount(60000,1000);
            time.start();
        } else {
            // Server messages are shown as given unless they are empty or the generic
            // unknown-error text; in those cases a fixed failure message is shown instead.
            if (!TextUtils.isEmpty(string) && !string.equals("未知的错误"))
                UIToolKit.getInstance().showToastShort(getActivity(), string);
            else
                UIToolKit.getInstance().showToastShort(getActivity(), "获取新手机验证码失败");

            mObtainBtn.setClickable(true);
        }
    }

    /**
     * Runs on commit. Checks go in order (empty number, number format, empty code, code length of
     * 4) and stop at the first failure with its own toast, so only a fully valid pair reaches the
     * presenter.
     */
    private void getVerify() {
        strCode = mVerifyEt.getText().toString().trim();
        strPhone = mPhoneEt.getText().toString().trim();

        if (TextUtils.isEmpty(strPhone)) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error3));
            return;
        }
        if (!StringUtil.isPhone(strPhone)) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error1));
            return;
        }
        if (TextUtils.isEmpty(strCode)) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error4));
            return;
        }
        if (strCode.length() != 4) {
            UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_login_error5));
            return;
        }
        sendNewPhoneVerifyCode();
    }

    /**
     * 发送新手机验证码
     */
    private void sendNewPhoneVerifyCode() {
        // Submits the new number together with the code the user entered; the outcome arrives in
        // onGetNewPhoneCallback.
        mPresenter.sendNewPhoneVerifyCode(strPhone, strCode);
    }

    @Override
    public void onGetNewPhoneCallback(boolean isSuccess, String string) {
        if (isSuccess) {
            UIToolKit.getInstance().showToastShort(getActivity(), "手机号码修改成功");
            // Hands control to the hosting activity, which decides what follows a successful
            // change.
            iChangeNextListener.onResetPhoneSuccess();
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), string);
        }
    }

    //监听编辑框文本变化
    private class EditChangedListener implements TextWatcher {

        private CharSequence temp;//变化后的文本
        private EditText et;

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
            // onTextChanged stored the new text in temp so its length can be read here; the field
            // id decides which flag to update.
            if (et.getId() == R.id.et_verifycode) {
                isCodeCorrect = temp.length() == 4;
                showBtCommint();
            }else if (et.getId() == R.id.et_phone) {
                // Only the length is checked here; the format check waits until getVerify.
                isPhoneNumCorrect = temp.length() == 11;
                showBtCommint();
            }
        }
    }

    private void showBtCommint() {
        if (isPhoneNumCorrect && isCodeCorrect) {
            mCommitTv.setClickable(true);
            mCommitTv.setBackgroundResource(R.drawable.user_center_background_selector_setting_btn);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//总时长和回调间隔，单位毫秒
        }

        /**
         * 计时完毕的方法
         */
        @Override
        public void onFinish() {
            // After the countdown the button reads as a retry prompt and accepts clicks again.
            mObtainBtn.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_B9B9B9));
            mObtainBtn.setText(ResourcesUtil.getString(getActivity(), R.string.user_center_tv_verify_again));
            mObtainBtn.setClickable(true);
        }

        /**
         * 计时过程显示
         *
         * @param millisUntilFinished
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mObtainBtn.setClickable(false);
            mObtainBtn.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_B9B9B9));
            // Example: 45000 ms left shows 45 followed by the seconds unit. Integer division
            // truncates, so 45999 also shows 45.
            mObtainBtn.setText(millisUntilFinished / 1000 + ResourcesUtil.getString(getActivity(), R.string.unit_second));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the timer does not update the button after the fragment is
        // destroyed.
        if (time != null)
            time.cancel();
    }

    @Override
    public String getTitle() {
        return "更改电话号码第二步";
    }

    @Override
    public String getViewName() {
        return TAG;
    }

}
