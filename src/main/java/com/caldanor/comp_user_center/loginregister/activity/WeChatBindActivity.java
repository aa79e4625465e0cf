/*
 * Collects and checks a phone number after a WeChat or Alipay sign-in, then runs the bind flow
 * through the presenter and two child screens. A confirm tap stores the number in phoneText, shows
 * a progress dialog and asks the presenter whether the number is new. onNewUser then requests an
 * SMS code of type register or login, and showVerifyCode opens VerifyCodeActivity. That screen's
 * OK result either finishes this one with RESULT_OK or, for a new user, opens ALiBindActivity,
 * whose OK result is passed back the same way. The callbacks depend on phoneText and on the
 * launching intent's unionId extra.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.contract.WeChatBindContract;
import com.caldanor.comp_user_center.loginregister.presenter.ALiPayPresenter;
import com.caldanor.comp_user_center.loginregister.presenter.WeChatBindPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

/**
 * 微信/支付宝登录绑定手机号界面
 */
@Route(path = "/qlogin/WeChatBindActivity")
public class WeChatBindActivity extends BaseActivity implements WeChatBindContract.View, LoginContract.ALiPayView {

    private static final String TAG = "WeChatBind";

    /**
     * Created in onCreate and recreated in onActivityResult if it is null; it answers through the
     * WeChatBindContract.View callbacks below.
     */
    private WeChatBindContract.Presenter presenter;

    private EditText phoneEditText;
    private TextView confirmTextView;

    private Context context;
    /**
     * Set only by the text watcher, as length equal to 11. It starts false, so the confirm button
     * begins disabled.
     */
    private boolean isPhoneNumCorrect;
    /**
     * Captured on each confirm tap and read again by every later callback and child-screen extra,
     * so it must be set before the presenter is called.
     */
    private String phoneText;

    private ALiPayPresenter aLiPayPresenter;
    /**
     * Stays true when the intent is missing or has no weChat extra. It chooses the icon, the
     * analytics event, the bind_wechat value (1 or 2) and the isAliBind flag.
     */
    private boolean mIsWechat = true;
    private CommonToolbar mCommonTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_wechat_bind);

        context = this;
        presenter = new WeChatBindPresenter(this, this);
        aLiPayPresenter = new ALiPayPresenter(this);
        Intent intent = getIntent();
        // Must run before initView, which picks the icon from mIsWechat.
        if (intent != null)
            mIsWechat = intent.getBooleanExtra("weChat", true);

        // initView assigns mCommonTitle and the two text views, so it has to come before initTitle
        // and initData, which use them.
        initView();
        initTitle();
        initData();
        if (mIsWechat) {
            CountlyUtil.getInstance().markPointWithoutMap("quanguo_signin_wxbond_pv");
        } else {
            CountlyUtil.getInstance().markPointWithoutMap("mengsuban_signin_alipaybond_pv");
        }
    }

    private void initData() {

        confirmTextView.setOnClickListener(view -> checkBeforeJumpGetVerifyCode());
        phoneEditText.addTextChangedListener(new EditChangedListener(phoneEditText));
    }


    private void checkBeforeJumpGetVerifyCode() {
        phoneText = phoneEditText.getText().toString();
        // StringUtil.isPhone adds a format check to the length test. A malformed 11-character
        // number shows the toast, and the refresh leaves the button enabled because the watcher
        // only tested length.
        if (phoneText.length() != 11 || !StringUtil.isPhone(phoneText)) {
            UIToolKit.getInstance().showToastShort(context, getResources().getString(R.string.user_center_login_error1));
            refreshCommitButton();
        } else {
            // The dialog stays up across isNewUser and getVerifyCode. It is hidden in onNewUser on
            // failure or in showVerifyCode.
            showProgressDialog();
            presenter.isNewUser(phoneText);
            hideKeyboard();
        }
    }

    /**
     * 收键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null when the window has no decor yet; in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.unSubscribe();
        }
        super.onDestroy();

    }

    private class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private EditText et;

        EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the latest full text. TextWatcher calls onTextChanged before afterTextChanged,
            // so temp is set by the time it is read.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The id check keeps the phone flag from being changed if this watcher is attached to
            // another field.
            if (et.getId() == R.id.et_phone) {
                // Only the length counts here, so any 11 characters enable the button; the format
                // is checked on tap.
                isPhoneNumCorrect = temp.length() == 11;
                refreshCommitButton();
            }
        }
    }

    private void initView() {
        mCommonTitle = findViewById(R.id.ct_title);
        ImageView mIcon = findViewById(R.id.iv_vx);
        if (mIsWechat)
            mIcon.setImageResource(R.drawable.wechat_bind_wechat_icon);
        else
            mIcon.setImageResource(R.drawable.wechat_bind_alipay_icon);

        confirmTextView = findViewById(R.id.et_commit);
        phoneEditText = findViewById(R.id.et_phone);
        findViewById(R.id.et_logout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Applies the initial disabled state before any text is typed.
        refreshCommitButton();
    }

    private void initTitle() {
        mCommonTitle.mTitleTv.setText("验证手机");
        mCommonTitle.mBackRl.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Only the enabled branch sets a background; disabling leaves whatever background is already
     * there.
     */
    private void refreshCommitButton() {
        if (isPhoneNumCorrect) {
            confirmTextView.setClickable(true);
            confirmTextView.setEnabled(true);
            confirmTextView.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            confirmTextView.setClickable(false);
            confirmTextView.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9527 is the request code used for VerifyCodeActivity in showVerifyCode, and 996 is used
        // for ALiBindActivity.
        if (requestCode == 9527) {
            // 0xffffffff is the int -1, the same value as Activity.RESULT_OK. Any other result,
            // such as a cancel, leaves this screen open.
            if (resultCode == 0xffffffff) {
                String codeInput = data.getStringExtra("codeInput");
                boolean isNewUer = data.getBooleanExtra("isNewUser", false);
                // presenter 为空时重新创建
                if (presenter == null) {
                    presenter = new WeChatBindPresenter(this, this);
                }
                // A new user still has to finish in ALiBindActivity; the two branches differ only
                // in isAliBind, false for WeChat and true for Alipay. An existing user is done
                // once the code is verified.
                if (isNewUer) {
                    if (mIsWechat) {
                        if (getIntent() == null) {
                            UIToolKit.getInstance().showToast(this, "人气太旺了");
                            return;
                        }
                        Intent intent = new Intent(this, ALiBindActivity.class);
                        intent.putExtra("isAliBind", false);
                        intent.putExtra("mobilePhone", phoneText);
                        // The code returned as codeInput is forwarded as verifyCode, with the
                        // unionId from the launching intent.
                        intent.putExtra("verifyCode", codeInput);
                        intent.putExtra("unionId", getIntent().getStringExtra("unionId"));
                        startActivityForResult(intent, 996);
                    } else {
                        if (getIntent() == null) {
                            UIToolKit.getInstance().showToast(this, "人气太旺了");
                            return;
                        }
                        Intent intent = new Intent(this, ALiBindActivity.class);
                        intent.putExtra("isAliBind", true);
                        intent.putExtra("mobilePhone", phoneText);
                        intent.putExtra("verifyCode", codeInput);
                        intent.putExtra("unionId", getIntent().getStringExtra("unionId"));
                        startActivityForResult(intent, 996);
                    }
                } else {
                    setResult(0xffffffff, new Intent());
                    finish();
                }
            }
        } else if (requestCode == 996) {
            // Passes ALiBindActivity's OK result up to whoever started this screen, which closes
            // the chain.
            if (resultCode == 0xffffffff) {
                setResult(0xffffffff, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onBindWeChat(boolean isOk, String errorMsg) {
        hideProgressDialog();
        if (isOk) {
            CountlyUtil.getInstance().markPointWithoutMap("quanguo_signin_wxbond_successnum");
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            setResult(0xffffffff, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(this, errorMsg);
        }
    }

    @Override
    public void onNewUser(boolean isOk, boolean isNewUser, String errorMsg) {
        if (isOk) {
            if (isNewUser) {
                presenter.getVerifyCode(phoneText, "register",
                        true);
            } else {
                presenter.getVerifyCode(phoneText, "login", false);
            }
        } else {
            hideProgressDialog();
            UIToolKit.getInstance().showToast(getApplicationContext(), errorMsg);
        }
    }

    @Override
    public void showVerifyCode(boolean isOk, boolean isNewUser, String errorMsg, String verifyCode) {
        hideProgressDialog();
        if (isOk) {
            Intent intent = new Intent(context, VerifyCodeActivity.class);
            intent.putExtra("sendToNo", phoneText);
            intent.putExtra("isNewUser", isNewUser);
            intent.putExtra("requestCode", false);
            if (isNewUser) {
                intent.putExtra("emsType", "register");
            } else {// 绑定到已经存在的账号
                // bind_wechat is 1 for WeChat and 2 for Alipay, and both pass the launching
                // intent's unionId as wechat_id.
                if (mIsWechat) {
                    intent.putExtra("bind_wechat", 1);
                    intent.putExtra("wechat_id", getIntent().getStringExtra("unionId"));
                } else {
                    intent.putExtra("bind_wechat", 2);
                    intent.putExtra("wechat_id", getIntent().getStringExtra("unionId"));
                }
                intent.putExtra("emsType", "login");
            }
            startActivityForResult(intent, 9527);
        } else {
            UIToolKit.getInstance().showToastShort(this, errorMsg);
        }
    }

    @Override
    public void handleBind(boolean isOk, String errorMsg) {
        hideProgressDialog();
        if (isOk) {
            CountlyUtil.getInstance().markPointWithoutMap("mengsuban_alibind_successnum");
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            setResult(0xffffffff, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(this, errorMsg);
        }
    }

    @Override
    public String getTitleName() {
        return "验证手机";
    }
}
