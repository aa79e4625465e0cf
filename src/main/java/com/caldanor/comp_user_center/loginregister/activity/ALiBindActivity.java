/*
 * Screen that finishes an Alipay or WeChat account bind by setting a password for a phone number
 * supplied by an earlier step. The launching intent picks the mode through isAliBind and carries
 * mobilePhone, unionId and verifyCode; onCreate reads the mode first because it decides whether a
 * WeChatBindPresenter exists. As the user types, the password fields update validity flags through
 * EditChangedListener. The confirm button runs checkBeforeJumpGetVerifyCode, which validates the
 * input, passes the password through AESUtils.sm3Encrypt and hands off to the matching presenter.
 * The presenters answer through handleBind or onBindWeChat, which close the screen with RESULT_OK
 * on success.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.contract.WeChatBindContract;
import com.caldanor.comp_user_center.loginregister.presenter.ALiPayPresenter;
import com.caldanor.comp_user_center.loginregister.presenter.WeChatBindPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * Implements both presenter views. Only the callbacks for the chosen mode are expected to fire,
 * and onNewUser and showVerifyCode do nothing here.
 */
public class ALiBindActivity extends BaseActivity implements LoginContract.ALiPayView, WeChatBindContract.View {
    private static final String TAG = "ALiBindActivity";
    private CommonToolbar mCommonTitle;
    private TextView confirmTextView;
    private String mobilePhone;
    private boolean isPhoneNumCorrect;
    /**
     * Kept in step with the field text by EditChangedListener. checkBeforeJumpGetVerifyCode
     * returns silently if this or isPasswordAgain is false.
     */
    private boolean isPasswordCorrect = false;
    private boolean isPasswordAgain = false;
    /**
     * Starts false, so the agreement icon must be tapped once before submitting; the agreement
     * listener toggles it.
     */
    private boolean mAgree = false;
    private TextView mNotice;
    private ImageView mAgreeMent;
    private TextView mShowPwdBtnFirst;
    private TextView mShowPwdBtnSecond;
    private EditText mBossPassworFirst;
    private EditText mBossPassworSecond;
    /**
     * True means the first password field currently masks its text; each eye tap flips it.
     */
    private boolean isHidden = true;
    private boolean isHiddenSecond = true;
    private String unionId;
    private ALiPayPresenter presenter;
    /**
     * Read from the intent extra in onCreate, defaulting to false, so a missing extra means WeChat
     * mode.
     */
    private boolean isAliBind;
    /**
     * Null in Alipay mode; only the WeChat branch of checkBeforeJumpGetVerifyCode uses it.
     */
    private WeChatBindPresenter weChatBindPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_ali_bind);
        Intent intent = getIntent();
        if (intent != null) {
            isAliBind = intent.getBooleanExtra("isAliBind", false);
        }
        presenter = new ALiPayPresenter(this);
        // Presenters are built before initData wires the confirm button, so a tap in either mode
        // finds its presenter ready.
        if (!isAliBind) {
            weChatBindPresenter = new WeChatBindPresenter(this, this);
        }
        // Order matters: initView looks up mCommonTitle and confirmTextView, which initTitle and
        // initData then use.
        initView();
        initTitle();
        initData();
    }

    private void initData() {
        confirmTextView.setOnClickListener(v -> checkBeforeJumpGetVerifyCode());
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns. The order is: empty
     * password, password failing isRegisterPwSafe, empty confirmation, mismatch after trimming
     * both, watcher flags, then the agreement box.
     */
    private void checkBeforeJumpGetVerifyCode() {
        hideKeyboard();
        String password = mBossPassworFirst.getText().toString().trim();
        String confirmPassword = mBossPassworSecond.getText().toString();
        if (TextUtils.isEmpty(password)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_login_error41));
            return;
        }
        if (!StringUtil.isRegisterPwSafe(password)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_password));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_login_error42));
            return;
        } else if (!TextUtils.isEmpty(confirmPassword)) {
            // Both values are trimmed before comparing, so "pass12 " and "pass12" count as equal.
            // The strength check above saw the trimmed first value.
            confirmPassword = confirmPassword.trim();
        }
        if (!TextUtils.isEmpty(password)) {
            password = password.trim();
        }
        if (!TextUtils.equals(password, confirmPassword)) {
            UIToolKit.getInstance().showToastShort(this, getResources().getString(R.string.user_center_modify_error9));
            return;
        }
        // These flags come from the text watcher. This check returns without a toast, so it only
        // matters when the flags disagree with the checks above.
        if (!isPasswordCorrect || !isPasswordAgain) {
            return;
        }
        if (!mAgree) {
            IcityToast.getInstance().showToastShort(this, getResources().getString(R.string.user_center_agree_first));
            return;
        }
        // The dialog stays up until handleBind or onBindWeChat hides it.
        showProgressDialog();
        hideKeyboard();
        if (isAliBind) {
            // Alipay mode sends the phone, the trimmed password after AESUtils.sm3Encrypt, unionId
            // and the verifyCode extra to the presenter.
            presenter.bindAliPay(mobilePhone, AESUtils.sm3Encrypt(password), unionId, getIntent().getStringExtra("verifyCode"));
        } else {
            // WeChat mode builds the request map itself, adding the stored device id and sending
            // unionId under the key weixinId.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("password", AESUtils.sm3Encrypt(password));
            params.put("mobilePhone", mobilePhone);
            params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
            if (getIntent() == null) {
                UIToolKit.getInstance().showToast(this, "人气太旺了");
                return;
            }
            params.put("verifyCode", getIntent().getStringExtra("verifyCode"));
            params.put("weixinId", unionId);
            weChatBindPresenter.bindWeChat(params);
        }
    }

    private void hideKeyboard() {//收起键盘
        // peekDecorView returns null before the window has a decor view; in that case there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // hideInputMethod from BaseActivity runs before the default back handling closes the
        // screen.
        hideInputMethod();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (weChatBindPresenter != null) {
            weChatBindPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Extras may be absent, in which case mobilePhone and unionId stay null.
        Intent intent = getIntent();
        if (intent != null) {
            mobilePhone = intent.getStringExtra("mobilePhone");
            unionId = intent.getStringExtra("unionId");
        }
        mCommonTitle = findViewById(R.id.ct_title);
        confirmTextView = findViewById(R.id.et_commit);
        TextView tv_compact01 = findViewById(R.id.tv_compact01);
        // The underline flag is added to the existing paint flags, so the agreement links draw
        // underlined.
        tv_compact01.getPaint().setFlags(tv_compact01.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_compact01.setOnClickListener(listener);
        TextView tv_compact02 = findViewById(R.id.tv_compact02);
        tv_compact02.getPaint().setFlags(tv_compact02.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_compact02.setOnClickListener(listener);
        mBossPassworFirst = findViewById(R.id.et_pwd_first);
        mBossPassworSecond = findViewById(R.id.et_pwd_second);
        mBossPassworFirst.addTextChangedListener(new EditChangedListener(mBossPassworFirst));
        mBossPassworSecond.addTextChangedListener(new EditChangedListener(mBossPassworSecond));
        mShowPwdBtnFirst = findViewById(R.id.et_show_pwd_first);
        mShowPwdBtnFirst.setOnClickListener(listener);
        mShowPwdBtnSecond = findViewById(R.id.et_show_pwd_second);
        mShowPwdBtnSecond.setOnClickListener(listener);
        mAgreeMent = findViewById(R.id.agree_iv);
        // The view tag holds the agreement state. A null tag on the first tap means unchecked, so
        // that tap checks the box; later taps flip the stored Boolean and mAgree together.
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Object object = v.getTag();
                if (null == object) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                } else {
                    boolean isAgree = (boolean) object;
                    if (isAgree) {
                        mAgree = false;
                        mAgreeMent.setImageResource(R.drawable.iv_unagree);
                        v.setTag(false);
                    } else {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        v.setTag(true);
                    }
                }
            }
        });
        ImageView iv_vx = findViewById(R.id.iv_vx);
        mNotice = findViewById(R.id.tv_notice);
        // The header icon follows the mode: the Alipay icon when isAliBind is true, otherwise the
        // WeChat icon.
        if (isAliBind) {
            iv_vx.setImageResource(R.drawable.ali_bind_alipay_icon);
        } else {
            iv_vx.setImageResource(R.drawable.about_weixin);
        }
        // Tapping the hotline text opens the dialer prefilled with a fixed number. ACTION_DIAL
        // only fills in the number, so no call permission is needed.
        findViewById(R.id.tv_hot_line_nm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                intent1.setData(Uri.parse("tel:12345"));
                startActivity(intent1);
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The back arrow goes through onBackPressed, so the keyboard is hidden before the screen
        // closes.
        mCommonTitle.mTitleTv.setText(getTitleName());
        mCommonTitle.mBackRl.setOnClickListener(v -> onBackPressed());
    }


    /**
     * Tracks one EditText: onTextChanged keeps the latest text, and afterTextChanged re-validates
     * it and sets the flag that matches the field's id.
     */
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
            // temp keeps the text passed in here, and afterTextChanged reads it to decide the
            // flag.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = et.getId();
            if (id == R.id.et_phone) {
                if (temp.length() != 11) {
                    isPhoneNumCorrect = false;
                } else {
                    isPhoneNumCorrect = true;
                }
            } else if (id == R.id.et_pwd_first) {
                // Each password field's flag mirrors isRegisterPwSafe on its untrimmed text and is
                // re-evaluated on every edit.
                if (StringUtil.isRegisterPwSafe(temp.toString())) {
                    isPasswordCorrect = true;
                } else {
                    isPasswordCorrect = false;
                }
            } else if (id == R.id.et_pwd_second) {
                if (StringUtil.isRegisterPwSafe(temp.toString())) {
                    isPasswordAgain = true;
                } else {
                    isPasswordAgain = false;
                }
            }
        }
    }

    /**
     * Shared click handler for the two agreement links and the two eye toggles, dispatching on
     * view id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_compact01) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                // Both links open the same agreement page through the /web/WebviewActivity route;
                // the privacy link differs only in its #/privacy fragment and its title.
                icityBean.setGotoUrl("https://www.city-portal.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html");
                icityBean.setName(getString(R.string.user_center_compact03, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean", icityBean)
                        .navigation();

            } else if (viewId == R.id.tv_compact02) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setName(getString(R.string.user_center_compact04, getString(R.string.shell_app_name)));
                icityBean.setGotoUrl("https://www.city-portal.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html#/privacy");
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean", icityBean)
                        .navigation();

            } else if (viewId == R.id.et_show_pwd_first) {
                // 控制明文密码出现
                if (isHidden) {
                    Drawable visibility = getResources().getDrawable(R.drawable.icon_eye_open);
                    // Icon bounds are set to 18x13 dp converted to pixels. setCompoundDrawables
                    // uses the drawable's own bounds, so they must be set before the call.
                    visibility.setBounds(0, 0, DeviceUtil.dpTopx(ALiBindActivity.this, 18), DeviceUtil.dpTopx(ALiBindActivity.this, 13));
                    mShowPwdBtnFirst.setCompoundDrawables(visibility, null, null, null);
                    // HideReturnsTransformationMethod shows plain text, and
                    // PasswordTransformationMethod in the other branch masks it again.
                    mBossPassworFirst.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Drawable invisibility = getResources().getDrawable(R.drawable.icon_eye_close);
                    invisibility.setBounds(0, 0, DeviceUtil.dpTopx(ALiBindActivity.this, 18), DeviceUtil.dpTopx(ALiBindActivity.this, 13));
                    mShowPwdBtnFirst.setCompoundDrawables(invisibility, null, null, null);
                    mBossPassworFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // 切换后将EditText光标置于结尾
                mBossPassworFirst.postInvalidate();
                CharSequence charSequence = mBossPassworFirst.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            } else if (viewId == R.id.et_show_pwd_second) {
                // Same toggle as the first field, applied to the confirmation field with its own
                // isHiddenSecond state.
                if (isHiddenSecond) {
                    Drawable visibility = getResources().getDrawable(R.drawable.icon_eye_open);
                    visibility.setBounds(0, 0, DeviceUtil.dpTopx(ALiBindActivity.this, 18), DeviceUtil.dpTopx(ALiBindActivity.this, 13));
                    mShowPwdBtnSecond.setCompoundDrawables(visibility, null, null, null);
                    mBossPassworSecond.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Drawable invisibility = getResources().getDrawable(R.drawable.icon_eye_close);
                    invisibility.setBounds(0, 0, DeviceUtil.dpTopx(ALiBindActivity.this, 18), DeviceUtil.dpTopx(ALiBindActivity.this, 13));
                    mShowPwdBtnSecond.setCompoundDrawables(invisibility, null, null, null);
                    mBossPassworSecond.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHiddenSecond = !isHiddenSecond;
                // 切换后将EditText光标置于结尾
                mBossPassworSecond.postInvalidate();
                CharSequence charSequence = mBossPassworSecond.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        }
    };

    @Override
    public void onNewUser(boolean isRequestPass, boolean isNewUser, String msg) {

    }

    /**
     * Alipay result. On success it logs four events, shows a toast, returns RESULT_OK and
     * finishes; on failure it shows the presenter's message and the screen stays open.
     */
    @Override
    public void handleBind(boolean isRequestPass, String msg) {
        hideProgressDialog();
        if (isRequestPass) {
            LoginUtil.logEvent("ali_register_success");
            LoginUtil.logEvent("all_register_success");
            LoginUtil.logEvent("aliLogIn");
            LoginUtil.logEvent("successLogIn");
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            // The caller sees only the result code, because the new intent carries no extras.
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(this, msg);
        }
    }

    @Override
    public void showVerifyCode(boolean isRequestPass, boolean isNewUser, String msg, String str) {

    }

    /**
     * WeChat counterpart of handleBind; it differs only in the event names it logs.
     */
    @Override
    public void onBindWeChat(boolean isRequestPass, String msg) {
        hideProgressDialog();
        if (isRequestPass) {
            LoginUtil.logEvent("wechat_register_success");
            LoginUtil.logEvent("all_register_success");
            LoginUtil.logEvent("wechatLogIn");
            LoginUtil.logEvent("successLogIn");
            UIToolKit.getInstance().showToast(getApplicationContext(), "绑定成功");
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            UIToolKit.getInstance().showToast(this, msg);
        }
    }

    @Override
    public String getTitleName() {
        return "验证手机";
    }
}
