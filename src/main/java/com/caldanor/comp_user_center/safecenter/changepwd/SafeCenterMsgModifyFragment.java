/*
 * Runs the SMS-code step of a password change for the phone number stored in SpHelper's user info.
 * When the view is built, it requests a code of type "updatePassword". PhoneVerifyCodeView's
 * onSuccess then passes the entered code to getVerify, which hands it to the check presenter. The
 * presenters answer through showVerifyCode, which starts a 60-second resend countdown, and
 * showCheckVerifyCode, which gives the saved code and phone to the host activity's
 * IMsgModifyListener. The host must be a SafeCenterLoginActivity that implements that interface,
 * because onAttach and the progress dialog calls cast to both.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.VerifyCodeContract;
import com.caldanor.comp_user_center.loginregister.presenter.VerifyCodePresenterImpl;
import com.caldanor.comp_user_center.safecenter.main.presenter.CheckVerifyCodePresenterImpl;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * 短信校验Fragment
 */

public class SafeCenterMsgModifyFragment extends BaseFragment implements LoginMainEventListener.MsgModifyPwdListener, VerifyCodeContract.VerifyCodeView, VerifyCodeContract.CheckVerifyCodeView {
    /**
     * Resend button; it stays unclickable and shows the remaining seconds while a TimeCount runs.
     */
    private TextView mTvObtainCode;
    private String mPhone;
    /**
     * getVerify stores the code together with mPhone, because showCheckVerifyCode only receives a
     * result and a message but must forward both values.
     */
    private String mCode;
    /**
     * A new countdown is created each time a code is sent successfully; onDestroy cancels it so
     * ticks stop touching the view after the fragment is gone.
     */
    private TimeCount time;
    private VerifyCodeContract.VerifyCodePresenter verifyCodePresenter;
    private VerifyCodeContract.CheckVerifyCodePresenter checkVerifyCodePresenter;
    private static final String TAG = "SafeCenterMsgModifyFrag";

    private IMsgModifyListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement IMsgModifyListener.
        listener = (IMsgModifyListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters take this fragment as their view and report back through showVerifyCode
        // and showCheckVerifyCode.
        verifyCodePresenter = new VerifyCodePresenterImpl(this);
        checkVerifyCodePresenter = new CheckVerifyCodePresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.user_center_layout_fragment_safe_center_msg, container, false);
        initViews(layout);
        return layout;
    }

    private void initViews(View layout) {
        // Read once here; the resend click, the code input callback and the first request all use
        // this same number.
        String phone = SpHelper.getInstance().getUserInfoBean().getPhoneNum();

        mTvObtainCode = layout.findViewById(R.id.send_again);
        mTvObtainCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                verifyCodePresenter.getVerifyCode(phone, "updatePassword");
            }
        });
        // Masks the middle of the number: characters 0–2 and 7–10 are kept, so an 11-digit number
        // shows as its first three digits, four asterisks and its last four. The phone must have
        // at least 11 characters or substring throws.
        String sendTo = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        TextView textView = layout.findViewById(R.id.send_to);
        textView.setText(getString(R.string.user_center_send_ems_to, sendTo));
        PhoneVerifyCodeView verifyCodeView = layout.findViewById(R.id.verify_code);
        // Focus and the soft keyboard are given at once so the code can be typed without a tap.
        verifyCodeView.requestFocus();
        verifyCodeView.showSoftInput();
        verifyCodeView.setOnInputListener(new PhoneVerifyCodeView.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onSuccess(String code) {
                getVerify(code, phone);
            }
        });
        // The first code is requested as soon as the view is built, with no click needed.
        verifyCodePresenter.getVerifyCode(phone, "updatePassword");
    }

    //验证码判断
    private void getVerify(String code, String phone) {
        // Empty codes and codes whose length is not 4 are rejected locally with a toast, so the
        // check presenter only ever receives four-character codes.
        if (TextUtils.isEmpty(code)) {
            UIToolKit.getInstance().showToastShort(getActivity(), ResourcesUtil.getString(getActivity(), R.string.user_center_login_error4));
            return;
        }
        if (code.length() != 4) {
            UIToolKit.getInstance().showToastShort(getActivity(), ResourcesUtil.getString(getActivity(), R.string.user_center_login_error5));
            return;
        }
        ((SafeCenterLoginActivity) getActivity()).showProgressDialog();
        mCode = code;
        mPhone = phone;
        checkVerifyCodePresenter.checkVerifyCode(phone, code);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public void showVerifyCode(boolean result, String msg) {
        // A successful send starts a timer of 60000 ms that ticks every 1000 ms. A failed send
        // only shows the presenter's message and leaves the button as it is.
        if (result) {
            if (time != null)
                time.cancel();
            time = new TimeCount(60000, 1000);
            time.start();//开始计时
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }
    }

    @Override
    public void showCheckVerifyCode(boolean result, String msg) {
        ((SafeCenterLoginActivity) getActivity()).hideProgressDialog();
        if (result) {
            // The type passed on matches the "updatePassword" type used when the code was
            // requested.
            listener.onMsgVerifyFinished(mCode, mPhone, "updatePassword");
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the text is reset and the button becomes clickable again; a
            // click then re-sends through the listener set in initViews.
            mTvObtainCode.setText(ResourcesUtil.getString(getActivity(), R.string.user_center_tv_verify_again));
            mTvObtainCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows whole seconds left; for example, 59000
            // ms remaining displays 59 followed by the unit string.
            mTvObtainCode.setClickable(false);
            mTvObtainCode.setText(millisUntilFinished / 1000 + getString(R.string.unit_second));
        }
    }

    /**
     * The remaining contract callbacks are not used on this screen and do nothing.
     */
    @Override
    public void onGetVerifyMsg(boolean result, String msg) {
    }

    @Override
    public void onGetMsg(boolean result, String message) {
    }

    @Override
    public void handleLogin(boolean result, String message) {
    }

    @Override
    public void handleRegister(boolean result, String message) {
    }

    @Override
    public void handleWithdraw(boolean result, String message) {

    }

    @Override
    public void onVerifyWalletCodeResult(boolean result, String msg) {

    }

    @Override
    public void onGetVerifyCodeForWalletResult(boolean result, String msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (time != null)
            time.cancel();
        checkVerifyCodePresenter.unSubscribe();
    }

    @Override
    public void onPhoneVerifyStatus(boolean result, String msg, String type) {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void onBindWeChat(boolean bindResult, String msg) {

    }

    @Override
    public void onBindALiPay(boolean bindResult, String msg) {

    }

    /**
     * Host contract; this fragment only calls the three-argument form, after a successful check.
     */
    public interface IMsgModifyListener {
        void onMsgVerifyFinished(String code, String phone, String type);

        void onMsgVerifyFinished();
    }
}
