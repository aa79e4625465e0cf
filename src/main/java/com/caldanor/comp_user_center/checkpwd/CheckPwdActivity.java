/*
 * Asks a signed-in user to confirm their password or fingerprint before a protected step, then
 * reports the outcome to the caller. Intent extras are read first, then the views are wired, and
 * each onResume may raise a fingerprint dialog depending on login state, hardware and the stored
 * FingerprintUserBean. A typed password goes to the presenter, which answers through onVerifyPwd
 * or onVerify4Email, while a fingerprint result arrives through onAuthCallback. On success the
 * activity either routes to the web view with the IcityBean it was given or sets a result code and
 * finishes.
 */
package com.caldanor.comp_user_center.checkpwd;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.activity.FindPasswordActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintFirsttimeDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUserBean;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;

@Route(path = "/user/CheckPwdActivity")
public class CheckPwdActivity extends BaseActivity implements View.OnClickListener, CheckPwdContract.CheckPwdView, FingerprintAuthDialogFragment.FingerprintAuthCallback {
    private CheckPwdContract.CheckPwdPresenter presenter;
    private String mTitle;
    private String mType;
    public static final String TYPE_PWD_4_NOTHING = "type_pwd_4_nothing";
    /**
     * Only this exact value in the "type" extra sends doVerify to the email check; any other
     * value, including none, uses the plain password check.
     */
    public static final String TYPE_PWD_4_EMAIL = "type_pwd_4_email";

    private boolean login;
    private EditText mEtPwd;
    private TextView mTvCommit;
    /**
     * True once the password field holds at least six characters; it decides whether the commit
     * button is clickable.
     */
    private boolean isLength = false;
    /**
     * Set only when an IcityBean extra is present; success then opens the web view instead of
     * returning a result.
     */
    private boolean isFromApp;
    private IcityBean icityBean;
    private TextView mTvHintTitle;
    private TextView mTvHintContent;
    private FingerprintUserBean userBean;
    /**
     * Defaults to true when the caller passes no IS_FINGERPRINT_USED extra, so fingerprint is
     * offered unless the caller turns it off.
     */
    private boolean isFingerprintUsed;
    private FingerprintAuthDialogFragment fingerprintDialogFragment;

    private FingerprintUtil fingerprintUtil;
    /**
     * Fingerprint failures left before the dialog is dismissed; it is reset to 5 each time the
     * dialog is shown.
     */
    private int maxCount = 5;//指紋錯誤次數

    /**
     * Request code for the safe center, so onActivityResult knows to reload the fingerprint state.
     */
    public static final int REQ_SAFE_CENTER = 101;

    public static final String IS_FINGERPRINT_USED = "is_fingerprint_used";

    /**
     * Result for a passed password or fingerprint check; the password path also attaches the
     * "login" extra, and the fingerprint path attaches no data.
     */
    public static final int RES_SUCCESS_1 = 111;
    /**
     * Result for the email-binding check; its data holds the presenter's Bundle under "emailInfo".
     */
    public static final int RES_SUCCESS_2 = 112;
    public static final int RES_SUCCESS_3 = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this password screen out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_activity_checkpwd);

        // initData must run before initViews because the toolbar title comes from mTitle, which
        // the IcityBean name may override.
        initData();
        initViews();
        showInputMethod(mEtPwd);
    }

    private void initData() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mType = intent.getStringExtra("type");
        login = intent.getBooleanExtra("login", false);
        isFingerprintUsed = intent.getBooleanExtra(IS_FINGERPRINT_USED, true);
        icityBean = intent.getParcelableExtra("icityBean");
        if (icityBean != null) {
            isFromApp = true;
            if (!TextUtils.isEmpty(icityBean.getName()))
                mTitle = icityBean.getName();
            // closePre is forced to "0" on the same bean that jumpToApp later forwards to the web
            // view.
            icityBean.closePre = "0";
        }
        // Snapshot of the stored fingerprint settings; it is refreshed in onActivityResult after
        // the safe center may have changed them.
        userBean = FingerprintUtil.getCurrentUser();
    }

    private void initViews() {
        // The presenter keeps this activity as its view, so it is released through unSubscribe in
        // onDestroy.
        presenter = new CheckPwdPresenterImpl(this);
        fingerprintUtil = new FingerprintUtil(this);
        CommonToolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.mTitleTv.setText(mTitle);
        toolbar.mBackRl.setOnClickListener(this);

        mEtPwd = findViewById(R.id.et_pwd);
        mEtPwd.addTextChangedListener(new EditChangedListener(mEtPwd));

        ToggleButton toggleButton = findViewById(R.id.bt_show_pwd);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示为普通文本
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //显示为密码
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        mTvCommit = findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(this);
        mTvHintTitle = findViewById(R.id.tv_check_pwd_hint_title);
        mTvHintContent = findViewById(R.id.tv_check_pwd_hint_content);
        mTvHintContent.setOnClickListener(this);
        findViewById(R.id.tv_1).setOnClickListener(this);
        findViewById(R.id.tv_2).setOnClickListener(this);
        showInputMethod(mEtPwd);
        // isLength starts false, so the commit button stays disabled until six characters are
        // typed.
        showBtCommint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the safe center, so a newly enabled
        // fingerprint is offered at once.
        showFingerprintDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }

    /**
     * 指纹弹框
     */
    private void showFingerprintDialog() {
        // Prevents stacking a second dialog when the activity resumes while one is already
        // showing.
        if (fingerprintDialogFragment != null && fingerprintDialogFragment.isVisible())
            return;
        // Without login, with fingerprint turned off by the caller, or without hardware support,
        // only the password field is offered and the safe-center hint stays hidden.
        if (!LoginUtil.getInstance().isLogin() || !isFingerprintUsed) {
            showHint(false);
            return;
        }
        if (!fingerprintUtil.isHardwareEnable()) {
            showHint(false);
            return;
        }
        // Closed shows the hint that links to the safe center. Half-open or open shows the auth
        // dialog only if the device has an enrolled fingerprint; otherwise nothing changes here.
        if (userBean.intOpen == FingerprintUserBean.INT_FINGERPRINT_CLOSE) {
            showFirstTimeDialog(userBean.intFirstTime);
        } else if (userBean.intOpen == FingerprintUserBean.INT_FINGERPRINT_OPEN_HALF || userBean.intOpen == FingerprintUserBean.INT_FINGERPRINT_OPEN) {
            boolean isReg = fingerprintUtil.isRegisteredFingerprint();
            if (isReg) {
                showHint(false);
                maxCount = 5;
                fingerprintDialogFragment = new FingerprintAuthDialogFragment();
                fingerprintDialogFragment.show(getSupportFragmentManager(), "finger_print");
            }
        }
    }

    //显示手动验证
    private void showHint(boolean show) {
        if (show) {
            mTvHintTitle.setVisibility(View.VISIBLE);
            mTvHintContent.setVisibility(View.VISIBLE);
        } else {
            mTvHintTitle.setVisibility(View.GONE);
            mTvHintContent.setVisibility(View.GONE);
        }
    }

    //第一次进入
    private void showFirstTimeDialog(int intFirstTime) {
        showHint(true);
        // The intro dialog appears once per user: the flag is cleared and saved back, so the next
        // visit skips it.
        if (intFirstTime == 1) { //首次进入
            userBean.intFirstTime = 0;
            showFirstTimeDialog();
            FingerprintUtil.setCurrentUser(userBean);
        }
    }

    //显示首次进入弹进
    private void showFirstTimeDialog() {
        FingerprintFirsttimeDialogFragment dialogFragment = new FingerprintFirsttimeDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "finger_print_fitst");
    }

    @Override
    public String getTitleName() {
        return mTitle;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) { // 返回
            finish();
        } else if (id == R.id.tv_1) { // 意见反馈
            gotoFeedback();
        } else if (id == R.id.tv_2) { // 忘记密码
            gotoForget();
        } else if (id == R.id.tv_commit) { // 确认按钮
            doVerify();
        } else if (id == R.id.tv_check_pwd_hint_content) {
            gotoSafeCenter();
        }
    }

    /**
     * 去安全中心
     */
    private void gotoSafeCenter() {
        Intent intent = new Intent(this, SafeCenterActivity.class);
        startActivityForResult(intent, REQ_SAFE_CENTER);
    }

    /**
     * 意见反馈
     */
    private void gotoFeedback() {
        ClickHelperUtil.doJumpFeedback();
    }

    /**
     * 忘记密码
     */
    private void gotoForget() {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        // Pre-fills the forgot-password screen with the stored phone number.
        intent.putExtra("ACCOUNT", SpHelper.getInstance().getUserInfoBean().getPhoneNum());
        startActivity(intent);
    }

    /**
     * 调接口验证
     */
    private void doVerify() {
        String cinckPwd = mEtPwd.getText().toString();
        // Empty input and input shorter than six characters get separate toasts. The button is
        // normally disabled below six characters, so these checks act as a second guard.
        if (TextUtils.isEmpty(cinckPwd)) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.user_center_check_error1));
            return;
        }
        if (cinckPwd.length() < 6) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.user_center_check_error2));
            return;
        }
        // The email flow also needs the stored phone number. With type TYPE_PWD_4_EMAIL, the phone
        // and password are sent together; with any other type, the password is sent alone.
        if (TextUtils.equals(TYPE_PWD_4_EMAIL, mType)) {
            String phone = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
            presenter.doVerifyForEmail(phone, cinckPwd);
        } else {
            presenter.doVerifyPwd(cinckPwd);
        }
    }

    @Override
    public void showLoadingProgress() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingProgress() {
        hideProgressDialog();
    }

    @Override
    public void onVerifyPwd(boolean success, String msg) {
        if (success) {
            if (isFromApp) {
                jumpToApp();
            } else {
                Intent intent = new Intent();
                // Echoes back the "login" extra the activity was started with, so the caller can
                // tell which flow it began.
                intent.putExtra("login", login);
                setResult(RES_SUCCESS_1, intent);
                finish();
            }
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public void onVerify4Email(boolean success, String msg, Bundle categoryBund) {
        if (success) {
            Intent intent = new Intent();
            intent.putExtra("emailInfo", categoryBund);
            setResult(RES_SUCCESS_2, intent);
            finish();
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    /**
     * Opens the web view through ARouter with the bean from the intent, then finishes so Back does
     * not return here.
     */
    private void jumpToApp() {
        ARouter.getInstance()
                .build("/web/WebviewActivity")
                .withParcelable("icityBean", icityBean)
                .navigation();

        finish();
    }

    /**
     * 指纹认证回调
     */
    @Override
    public void onAuthCallback(boolean isSuccess, String errorMsg) {
        if (isSuccess) {//指纹验证成功
            // The dialog is dismissed first, because success then finishes the activity or routes
            // away from it.
            fingerprintDialogFragment.dismiss();
            if (isFromApp) {
                jumpToApp();
            } else {
                // Unlike the password path, no Intent is attached, so the caller gets no "login"
                // extra.
                setResult(RES_SUCCESS_1);
                finish();
            }
        } else {
            // Each failure uses up one attempt. Starting from 5, the fifth failure brings maxCount
            // to 0 and closes the dialog, leaving the password field; the next time the dialog is
            // shown, the count resets.
            if (--maxCount == 0)
                fingerprintDialogFragment.dismiss();
        }
    }

    /**
     * The clickable state and the background change together, so the button looks disabled exactly
     * when it ignores taps.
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

    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private EditText et;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence seen before the edit; afterTextChanged reads its length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et.getId() == R.id.et_pwd) {
                // For example, typing the sixth character makes isLength true and enables commit,
                // and deleting back to five disables it again.
                isLength = temp.length() >= 6;
                showBtCommint();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SAFE_CENTER) {//从安全中心返回，重新获取指纹状态
            // Reloads the fingerprint state; onResume runs after this and calls
            // showFingerprintDialog with the new settings.
            userBean = FingerprintUtil.getCurrentUser();
        }
    }
}
