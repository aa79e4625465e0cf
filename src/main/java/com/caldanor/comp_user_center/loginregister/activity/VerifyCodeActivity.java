/*
 * Collects an SMS code and, once the input view reports completion, runs the action named by the
 * emsType extra. The possible actions are register, the password-reset check, login, the wallet
 * password check, account cancellation, setting a password, or binding a phone number to a WeChat
 * account. initView reads the intent extras that drive the flow, and initData then either requests
 * a code through VerifyCodePresenterImpl or just starts the resend countdown. The presenter
 * answers through the VerifyCodeView callbacks. These hide the progress dialog, show a toast on
 * failure, and on success usually set RESULT_OK and finish. TimeCount keeps the resend text
 * disabled for 60 seconds after each send.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.VerifyCodeContract;
import com.caldanor.comp_user_center.loginregister.presenter.VerifyCodePresenterImpl;
import com.caldanor.comp_user_center.settings.activity.SetPasswordActivity;
import com.caldanor.comp_user_center.view.PhoneVerifyCodeView;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.LoginUtil;

@Route(path = "/user/VerifyCodeActivity")
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, VerifyCodeContract.VerifyCodeView {

    private static final String TAG = "VerifyCode";
    /**
     * 按钮上显示的的倒计时时间，总时间和时间间隔
     */
    public static final int TOTAL_TIME = 60 * 1000;
    /**
     * With 60 * 1000 ms in total and 1000 ms ticks, the countdown ticks about 60 times.
     */
    public static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * 发送的目的号码
     */
    public static final String SEND_TO_NO = "sendToNo";
    /**
     * These are keys for extras read in initView and for the result Intent. The value under
     * EMS_TYPE selects the branch in doVerify.
     */
    public static final String EMS_TYPE = "emsType";
    public static final String CODE_INPUT = "codeInput";
    public static final String IS_SUCCESS = "isSuccess";
    /**
     * 是否需要请求验证码
     */
    public static final String REQUEST_ACTION = "requestCode";
    public static final String IS_NEW_USER = "isNewUser";
    public static final String CORPORATE_CODE = "corporateCode";
    public static final String FACE_KEY = "faceKey";
    public static final int REQUEST_CODE = 9527;
    public static final String WECHAT_ID = "wechat_id"; // 绑定微信的openId
    public static final String NEW_PHONE = "newPhone"; // 新账户的手机号
    public static final String OLD_PHONE = "oldPhone"; // 老账户的手机号
    /**
     * This extra is read as an int, not a boolean. 0 means plain login; 1 binds WeChat after
     * login; 2 binds Alipay after login (see handleLogin).
     */
    public static final String BIND_WECHAT = "bind_wechat";
    public static final String INVITE_NUM = "inviteNum";
    public static final String FROM_TYPE = "fromType";

    /**
     * Holds -1 when the extra is absent, and is passed on to SetPasswordActivity as "type".
     */
    private int mFromType;

    private CommonToolbar mCommonTitle;
    /**
     * 屏幕上层的发送到号码的文字显示
     */
    private TextView tvSendTo;
    /**
     * 屏幕中部的重新发送文字按钮
     */
    private TextView tvSendAgain;
    /**
     * 六位短信验证码输入框
     */
    private PhoneVerifyCodeView phoneVerifyCodeView;
    /**
     * 上个Activity传过来的发送到的电话号码
     */
    private String sendToNo;
    /**
     * 获取验证码的类型
     */
    private String emsType;
    private String mInviteNum;
    /**
     * When true, both the first request and every resend go to the wallet code endpoint instead of
     * getVerifyCode(sendToNo, emsType).
     */
    private boolean isForWalletPsd = false;
    private int mBindWeChat;

    private VerifyCodeContract.VerifyCodePresenter getCodePresenter;
    private TimeCount timer;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_verify_code);
        mContext = this;
        // initView must run first, because it reads sendToNo and emsType from the Intent and binds
        // the views that initTitle and initData use.
        initView();
        initTitle();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        // A result code of 0 equals RESULT_CANCELED, and the empty Intent carries no extras.
        setResult(0,intent);
    }

    private void initData() {
        Intent intent = getIntent();

        // sendToNo is formatted into the string resource, so the text shows null when the extra
        // was missing.
        tvSendTo.setText(String.format(ResourcesUtil.getString(this,R.string.user_center_send_ems_to), sendToNo));
        getCodePresenter = new VerifyCodePresenterImpl(this);
        if (!isForWalletPsd) {
            // REQUEST_ACTION defaults to true, so a code is requested unless the caller passes
            // false. In that case only the countdown starts.
            if (intent.getBooleanExtra(REQUEST_ACTION, true)) {
                getCodePresenter.getVerifyCode(sendToNo, emsType);
                showProgressDialog();
            } else {
                timer = new TimeCount(TOTAL_TIME, COUNT_DOWN_INTERVAL);
                timer.start();
            }
        } else {
            getCodePresenter.getVerifyCodeForWallet();
        }
    }

    /**
     * emsType must be non-null, because switching on a null String throws NullPointerException.
     * The verify code is read from the input view, not taken from the listener argument.
     */
    private void doVerify() {
        String verifyCode = phoneVerifyCodeView.getPhoneCode();

        ArrayMap<String, String> params = new ArrayMap<>();
        hideInputMethod();
        showProgressDialog();
        switch (emsType) {
            case "setPassword":
                // 设置密码
                hideProgressDialog();
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("code", verifyCode);
                intent.putExtra("type", mFromType);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case "register":
                // 注册
                getCodePresenter.doRegister(sendToNo, verifyCode, emsType);
                break;
            case "findPassword":
                // 忘记密码
                getCodePresenter.verifyPhoneCode(sendToNo, verifyCode);
                break;
            case "login":
                // 验证码登录
                params.put("from", "mobile");
                getCodePresenter.doLogin(sendToNo, verifyCode, emsType);
                break;
            case "updatePassword":
                // 修改钱包密码或者支付密码
                getCodePresenter.verifyCodeForWallet(verifyCode);
                break;
            case "cancellation":
                // 注销
                getCodePresenter.withdrawPhoneCode(verifyCode);
                break;
            case "bindMobilePhone":
                // 微信绑定添加手机号码
                params.put("mobilePhone", sendToNo);
                params.put("verifyCode", verifyCode);
                params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
                params.put("locationCityCode", SpHelper.getInstance().getUserInfoBean().getRealCityCodeForUpLoad());
                // Shows a toast and returns before binding when there is no Intent to read the
                // profile from.
                if (getIntent() == null) {
                    UIToolKit.getInstance().showToast(this, "人气太旺了");
                    return;
                }
                params.put("openId", getIntent().getStringExtra("openid"));
                params.put("nickName", getIntent().getStringExtra("name"));
                params.put("vxHeadImgUrl", getIntent().getStringExtra("iconurl"));
                params.put("unionId", getIntent().getStringExtra("unionid"));
                getCodePresenter.bindWeChat(params);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleRegister(boolean success, String message) {
        hideProgressDialog();
        if (success) {
            Intent intent = getIntent();
            // The launching Intent itself is reused as the result, with the entered code and phone
            // number added, so the caller also gets back the extras it sent.
            intent.putExtra(IS_SUCCESS, true);
            intent.putExtra(CODE_INPUT, phoneVerifyCodeView.getPhoneCode());
            intent.putExtra(SEND_TO_NO, sendToNo);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // An empty or null message falls back to a generic retry toast.
            if (TextUtils.isEmpty(message)) {
                UIToolKit.getInstance().showToastShort(mContext, "人气太旺了");
            } else {
                UIToolKit.getInstance().showToastShort(mContext, message);
            }
        }
    }

    @Override
    public void handleWithdraw(boolean success, String message) {
        if (success) {
            // 校验token
            LoginUtil.getInstance().checkToken("off", new LoginUtil.ICheckTokenLisenter() {
                @Override
                public void onLoginSuccess() {
                    hideLoadingDialog();
                }

                @Override
                public void onLoginOut() {
                    hideLoadingDialog();
                    // 跳转注销结果页
                    ARouter.getInstance().build("/withdraw/WithDrawResultActivity").
                            navigation(VerifyCodeActivity.this, 1100);
                }

                @Override
                public void onLoginFail() {
                    hideLoadingDialog();
                }
            });
        } else {
            hideLoadingDialog();
            UIToolKit.getInstance().showToastShort(mContext, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1100 is the request code used for the withdraw result page. A RESULT_OK from that page
        // closes this screen with RESULT_OK and no data.
        if (requestCode == 1100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }

    @Override
    public void handleLogin(boolean success, String message) {
        if (success) {
            // 0 finishes with IS_SUCCESS. 1 and 2 keep the dialog up and pass the WECHAT_ID extra
            // to bindWeChat or bindALiPay, whose callbacks hide the dialog and finish.
            if (mBindWeChat == 0) {
                CountlyUtil.getInstance().markPointWithInfo("codeLogInSuccess");
                CountlyUtil.getInstance().markPointWithInfo("successLogIn");

                hideProgressDialog();
                Intent intent = new Intent();
                intent.putExtra(IS_SUCCESS, true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mBindWeChat == 1) {       // 微信绑定
                String openId = getIntent().getStringExtra(WECHAT_ID);
                getCodePresenter.bindWeChat(sendToNo, openId);
            } else if (mBindWeChat == 2) {       // 支付宝绑定
                // The Alipay branch reads its account id from the same WECHAT_ID extra.
                String openId = getIntent().getStringExtra(WECHAT_ID);
                getCodePresenter.bindALiPay(sendToNo, openId);
            }
        } else {
            hideProgressDialog();
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), message);
        }
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingDialog() {
        hideProgressDialog();
    }

    @Override
    public void onPhoneVerifyStatus(boolean success, String message, String value) {
        // value is the code returned to the caller on success and the text shown on failure.
        if (success) {
            UIToolKit.getInstance().showToastShort(this, "验证成功");
            Intent intent = getIntent();
            intent.putExtra(CODE_INPUT, value);
            intent.putExtra(SEND_TO_NO, sendToNo);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            UIToolKit.getInstance().showToastShort(this, value);
        }
    }

    @Override
    public void onBindWeChat(boolean success, String value) {
        hideProgressDialog();
        if (success) {
            UserInfoBean infoBean = SpHelper.getInstance().getUserInfoBean();
            // The cached user is marked as WeChat-bound only when the stored bean is a
            // LoginUserInfoBean. refreshUserInfo then stores the change.
            if (infoBean instanceof LoginUserInfoBean) {
                LoginUserInfoBean loginUserInfoBean = (LoginUserInfoBean) infoBean;
                loginUserInfoBean.setBindingWx(true);
                SpHelper.getInstance().refreshUserInfo(loginUserInfoBean);
            }
            LoginUtil.logEvent("wechatLogIn");
            LoginUtil.logEvent("successLogIn");
            // Using the application context keeps the toast independent of this activity, which
            // finishes on the next lines.
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(VerifyCodeActivity.this, value);
        }
    }

    @Override
    public void onBindALiPay(boolean success, String msg) {
        hideProgressDialog();
        if (success) {
            UserInfoBean infoBean = SpHelper.getInstance().getUserInfoBean();
            // This mirrors onBindWeChat, but sets the Alipay flag and also records a page-view
            // point before the log events.
            if (infoBean instanceof LoginUserInfoBean) {
                LoginUserInfoBean loginUserInfoBean = (LoginUserInfoBean) infoBean;
                loginUserInfoBean.setBindingZfb(true);
                SpHelper.getInstance().refreshUserInfo(loginUserInfoBean);
            }
            CountlyUtil.getInstance().markPointWithoutMap("mengsuban_signin_alipaybond_pv");
            LoginUtil.logEvent("aliLogIn");
            LoginUtil.logEvent("successLogIn");
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(VerifyCodeActivity.this, msg);
        }
    }

    @Override
    public void onGetVerifyCodeForWalletResult(boolean flag, String msg) {
        // 获取修改密码的验证码
        hideLoadingDialog();
        // For wallet codes, the countdown starts only after the server confirms the send, and a
        // confirmation toast is shown.
        if (flag) {
            startCountdown();
            UIToolKit.getInstance().showToastShort(this, "验证码发送成功");
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public void onVerifyWalletCodeResult(boolean flag, String msg) {
        hideLoadingDialog();
        // On success, finishes with RESULT_OK and an empty Intent. Failure keeps the screen open
        // for another attempt.
        if (flag) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.user_center_input_code);
    }

    /**
     * Starts a new 60 s countdown, stopping the one still running from an earlier send.
     */
    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new TimeCount(TOTAL_TIME, COUNT_DOWN_INTERVAL);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing Intent or missing extras leave sendToNo and emsType null, mFromType at -1,
        // isForWalletPsd false and mBindWeChat at 0.
        if (intent != null) {
            sendToNo = intent.getStringExtra(SEND_TO_NO);
            emsType = intent.getStringExtra(EMS_TYPE);
            mInviteNum = intent.getStringExtra(INVITE_NUM);
            mFromType = intent.getIntExtra(FROM_TYPE, -1);
            isForWalletPsd = intent.getBooleanExtra("isForWalletPsd", false);
            mBindWeChat = intent.getIntExtra(BIND_WECHAT, 0);
        }
        // The cancellation flow makes two extra explanatory views visible.
        if (TextUtils.equals(emsType, "cancellation")) {
            findViewById(R.id.withdraw_title).setVisibility(View.VISIBLE);
            findViewById(R.id.withdraw_desc).setVisibility(View.VISIBLE);
        }

        mCommonTitle = findViewById(R.id.ct_title);
        tvSendTo = findViewById(R.id.send_to);
        tvSendAgain = findViewById(R.id.send_again);
        phoneVerifyCodeView = findViewById(R.id.verify_code);
        // The keyboard opens at once so the code can be typed without tapping the field.
        phoneVerifyCodeView.showSoftInput();
        tvSendAgain.setOnClickListener(this);

        // Only completion matters here. onSuccess triggers doVerify, which reads the code from the
        // view again.
        phoneVerifyCodeView.setOnInputListener(new PhoneVerifyCodeView.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onSuccess(String code) {
                doVerify();
            }
        });
    }

    private void initTitle() {
        mCommonTitle.mTitleTv.setText(getString(R.string.user_center_input_code));
        // 返回按钮的处理
        mCommonTitle.mBackRl.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    public void onClick(View view) {
        // Resend uses the same endpoint choice as initData. The text stays unclickable while
        // TimeCount runs, so resends are spaced by the countdown.
        if (view.getId() == R.id.send_again) {
            if (!isForWalletPsd) {
                getCodePresenter.getVerifyCode(sendToNo, emsType);
            } else {
                getCodePresenter.getVerifyCodeForWallet();
            }
            showProgressDialog();
        }
    }

    @Override
    public void showVerifyCode(boolean result, String errorMessage) {
        hideProgressDialog();
        if (result) {
            // Each successful send assigns a new 60 s countdown to timer.
            startCountdown();
        } else {
            UIToolKit.getInstance().showToastShort(mContext, errorMessage);
        }
    }

    /**
     * Counts down on the thread that created it, here the main thread, so it can update the resend
     * view directly.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the text becomes clickable again and shows the resend
            // label.
            tvSendAgain.setClickable(true);
            tvSendAgain.setTextColor(ResourcesUtil.getColor(VerifyCodeActivity.this,R.color.color_FE952C));
            tvSendAgain.setText(ResourcesUtil.getString(VerifyCodeActivity.this,R.string.user_center_tv_verify_again));
        }

        @Override
        public void onTick(long l) {
            // Each tick locks the resend text and shows the whole seconds left. For example, 42300
            // ms gives 42 followed by the unit string.
            tvSendAgain.setClickable(false);
            tvSendAgain.setTextColor(ResourcesUtil.getColor(VerifyCodeActivity.this,R.color.color_FE952C));
            tvSendAgain.setText((l / 1000) + ResourcesUtil.getString(VerifyCodeActivity.this,R.string.unit_second));
        }
    }

}
