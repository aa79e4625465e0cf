/*
 * Collects a new password and sends it to SetPasswordPresenter, together with the code taken from
 * the launching intent. The presenter reports back through updatePassword, which on success routes
 * by the intent's "type" to one of four screens. A TextWatcher enables the commit view once the
 * length check passes. The click listener toggles masking of the text and, on commit, checks the
 * password with StringUtil.isAccessSafePwd before showing a progress dialog and calling the
 * presenter. The isHidden and newLength fields carry state between these listeners.
 */
package com.caldanor.comp_user_center.settings.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.comp_user_center.settings.contract.SetPasswordContract;
import com.caldanor.comp_user_center.settings.presenter.SetPasswordPresenter;
import com.caldanor.comp_user_center.userinfo.activity.UserInfoEditActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

/**
 * 设置新密码控制类
 */
public class SetPasswordActivity extends BaseActivity implements SetPasswordContract.View {
    private EditText mPwdEt;
    private TextView mSeePwdBtn;
    private SetPasswordPresenter mSetPasswordPresenter;
    /**
     * Read from the "code" extra and passed unchanged to the presenter; null if the extra is
     * absent.
     */
    private String mCode;
    /**
     * -1 when there is no "type" extra. That value matches no constant below, so a successful
     * update only hides the dialog and the screen stays open.
     */
    private int mType;
    private TextView mCommitTv;
    /**
     * Written by the text watcher and read by showBtCommint to enable or disable the commit view.
     */
    private boolean newLength = false;
    /**
     * The values callers pass as the "type" extra; each one selects where updatePassword goes
     * after success.
     */
    public final static int SAFE_CENTER_SET = 116;//安全中心设置密码
    public final static int LOG_OUT_SET = 118;//退出登录时设置新密码
    public final static int BIND_ALIPAY = 119;//绑定支付宝设置密码
    public final static int SETTING_SET = 120;//设置界面的设置密码/修改密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防截屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_activity_set_password);
        // Created before initTitle, because the commit click that initTitle wires up calls into
        // the presenter.
        mSetPasswordPresenter = new SetPasswordPresenter(this);
        Intent intent = getIntent();
        // If there is no intent, mType keeps its field default of 0, which also matches none of
        // the type constants.
        if (intent != null) {
            mCode = intent.getStringExtra("code");
            mType = intent.getIntExtra("type",-1);
        }
        initTitle();
    }

    private void initTitle() {
        CommonToolbar mToolbar = ((CommonToolbar) findViewById(R.id.ct_title));
        mCommitTv = findViewById(R.id.et_commit);
        findViewById(R.id.et_commit).setOnClickListener(listener);
        mToolbar.mTitleTv.setText(getString(R.string.user_center_set_secret));
        mToolbar.mBackRl.setOnClickListener(v -> {
                SetPasswordActivity.this.onBackPressed();
        });

        mPwdEt = findViewById(R.id.et_pwd);
        mPwdEt.setHint(R.string.user_center_et_hint_4);
        mSeePwdBtn = findViewById(R.id.et_showpwd);
        mSeePwdBtn.setOnClickListener(listener);
        // 监听输入框的输入事件来判断是否可提交
        mPwdEt.addTextChangedListener(new EditChangedListener(mPwdEt));
        mPwdEt.setOnClickListener(listener);
    }

    @Override
    public String getTitleName() {
        return getString(R.string.user_center_set_secret);
    }

    @Override
    public void updatePassword(boolean result, String msg) {
        // The dialog shown at commit is hidden for both outcomes before any navigation or toast.
        hideProgressDialog();
        if (result) {
            if (mType == SAFE_CENTER_SET){
                //安全中心设置密码
                Intent intent = new Intent(SetPasswordActivity.this, SafeCenterActivity.class);
                // If SafeCenterActivity is already in the task, CLEAR_TOP brings it forward and
                // closes the activities above it, this one included. That is why no explicit
                // finish follows.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SetPasswordActivity.this.startActivity(intent);
            }else if (mType == LOG_OUT_SET){
                //设置新密码
                Intent intent = new Intent(SetPasswordActivity.this, SettingNewActivity.class);
                // Tells SettingNewActivity the password was set during logout. How the flag is
                // handled is up to that screen.
                intent.putExtra("logout", true);
                SetPasswordActivity.this.startActivity(intent);
                SetPasswordActivity.this.finish();
            }else if (mType == BIND_ALIPAY){
                //绑定设置新密码
                Intent intent = new Intent(SetPasswordActivity.this, UserInfoEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bind", true);
                SetPasswordActivity.this.startActivity(intent);
                SetPasswordActivity.this.finish();
            }else if (mType == SETTING_SET){
                //设置界面设置密码
                Intent intent = new Intent(this, SettingNewActivity.class);
                intent.putExtra("refresh", true);
                this.startActivity(intent);
                this.finish();
            }
        } else {
            // On failure the presenter's message is shown and the user stays here to retry.
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }


    /**
     * 点击监听
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.et_showpwd) {
                // true means the text is currently masked. For example, the first click sees true,
                // shows the open-eye icon with plain text, and then sets isHidden to false.
                if (isHidden) {
                    //设置EditText文本为可见的
                    Drawable dred = getResources().getDrawable(R.drawable.icon_eye_open);
                    // setCompoundDrawables draws with the drawable's own bounds, so an 18x13 dp
                    // size is converted to pixels and set before it is attached.
                    dred.setBounds(0, 0, DeviceUtil.dpTopx(SetPasswordActivity.this,18), DeviceUtil.dpTopx(SetPasswordActivity.this,13));
                    mSeePwdBtn.setCompoundDrawables(dred, null, null, null);
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    Drawable dred = getResources().getDrawable(R.drawable.icon_eye_close);
                    dred.setBounds(0, 0, DeviceUtil.dpTopx(SetPasswordActivity.this,18), DeviceUtil.dpTopx(SetPasswordActivity.this,13));
                    mSeePwdBtn.setCompoundDrawables(dred, null, null, null);
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPwdEt.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mPwdEt.getText();
                // The text of an EditText is normally Spannable; the check just skips moving the
                // cursor if it is not.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            } else if (id == R.id.et_commit) {
                // Trimmed, so leading and trailing spaces never become part of the password.
                String password = mPwdEt.getText().toString().trim();
                //对密码进行验证
                if (!StringUtil.isAccessSafePwd(password)) {
                    UIToolKit.getInstance().showToastShort(SetPasswordActivity.this, getString(R.string.user_center_login_error52));
                    // Returns before the progress dialog, so a rejected password never reaches the
                    // presenter.
                    return;
                }
                //设置密码
                showProgressDialog();
                // The result comes back asynchronously through updatePassword.
                mSetPasswordPresenter.setPassword(mCode, password);
            }
        }
    };


    //记录输入框数据变化
    private class EditChangedListener implements TextWatcher {
        /**
         * Holds the CharSequence passed to beforeTextChanged, so afterTextChanged can read it.
         */
        private CharSequence beforeText;
        /**
         * Kept so afterTextChanged can check which field changed.
         */
        private EditText et;

        EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            this.beforeText = arg0;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (et.getId() == R.id.et_pwd) {
                // Compares the length of the sequence captured in beforeTextChanged with 6. A
                // length of 6 sets newLength to true, while 5 sets it to false.
                newLength = (beforeText.length() >= 6);
                showBtCommint();
            }
        }
    }

    /**
     * 密码长度满足要求后可提交
     */
    private void showBtCommint() {
        // Only the enabling branch sets the selector background; the disabling branch leaves the
        // background as it was.
        if (newLength) {
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            mCommitTv.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setEnabled(false);
        }
    }

    /**
     * Starts true, so the first eye click takes the reveal branch.
     */
    private boolean isHidden = true;
}
