/*
 * Second registration step: collects a password twice, each field with its own show/hide toggle,
 * validates them and sends phone, password and code to RegisterNextPresenter. mPhone and mCode
 * arrive as fragment arguments in onCreate. checkAndGetVerifyCode runs the checks in a fixed order
 * and stops at the first failure with a toast. doLogin starts the request, and the presenter
 * reports back through handleLogin, which hides the progress dialog and shows success or an error.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.presenter.RegisterNextPresenter;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * 注册页面
 */
public class RegisterNextFragment extends LoginBaseFragment implements LoginContract.RegisterNextView {

    private TextView mCommitTv;//提交按钮
    private EditText mBossPassworFirst;
    private EditText mBossPassworSecond;
    private String mPhone;
    private String mCode;
    private RegisterNextPresenter mPresenter;
    private ScrollView mSlContentView;
    private TextView mShowPwdBtnFirst;
    private TextView mShowPwdBtnSecond;
    /**
     * true while the first password field is masked; each toggle tap swaps the icon and
     * transformation, then flips it. isHiddenSecond does the same for the second field.
     */
    private boolean isHidden = true;
    private boolean isHiddenSecond = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stores the flag in the inherited isH5NeedCallback field; mPhone and mCode stay null
            // when no arguments were given.
            isH5NeedCallback = getArguments().getBoolean("h5_with_callback");
            mPhone = getArguments().getString("phone");
            mCode = getArguments().getString("code");
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initToolbar(CommonToolbar mToolBar) {

    }

    @Override
    protected void scrollToVisiable(final int height) {
        // -1 means there is nothing to scroll to, and it returns without any change.
        if (height == -1) {
            return;
        }
        int[] location = new int[2];
        mCommitTv.getLocationInWindow(location);
        // Example: commit button at y=1200, height 100, a height of 600 gives 1200 + 100 - 600 -
        // 100 = 600, applied after 250 ms.
        final int bottomHeight = location[1] + mCommitTv.getHeight() - height - 100;
        mSlContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlContentView.scrollTo(0, bottomHeight);
            }
        }, 250);
    }

    @Override
    protected View getLayoutContent() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_center_layout_fragment_login_register_next, null);
        initView(contentView);
        return contentView;
    }

    /**
     * 页面初始化
     */
    private void initView(View view) {
        mPresenter = new RegisterNextPresenter(this);
        mSlContentView = (ScrollView) view;
        mCommitTv = view.findViewById(R.id.et_commit);
        //校验密码并提交注册
        mCommitTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                checkAndGetVerifyCode();
            }
        });
        mBossPassworFirst = view.findViewById(R.id.et_pwd_first);
        mBossPassworSecond = view.findViewById(R.id.et_pwd_second);
        mShowPwdBtnFirst = view.findViewById(R.id.et_show_pwd_first);
        mShowPwdBtnFirst.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (isHidden) {
                    //设置左侧图标 使用显示密码图标
                    Drawable pwdDrawableTop = getResources().getDrawable(R.drawable.icon_eye_open);
                    // setCompoundDrawables draws the icon only within the bounds set here, so they
                    // are given as 18 by 13 dp converted to pixels.
                    pwdDrawableTop.setBounds(0, 0, DeviceUtil.dpTopx(mContext,18), DeviceUtil.dpTopx(mContext,13));
                    mShowPwdBtnFirst.setCompoundDrawables(pwdDrawableTop, null, null, null);
                    //设置EditText的显示和隐藏
                    mBossPassworFirst.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置左侧图标 使用隐藏密码图标
                    Drawable pwdDrawableTop = getResources().getDrawable(R.drawable.icon_eye_close);
                    pwdDrawableTop.setBounds(0, 0, DeviceUtil.dpTopx(mContext,18), DeviceUtil.dpTopx(mContext,13));
                    mShowPwdBtnFirst.setCompoundDrawables(pwdDrawableTop, null, null, null);
                    //设置EditText的显示和隐藏
                    mBossPassworFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mBossPassworFirst.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mBossPassworFirst.getText();
                if (charSequence != null) {
                    // After the transformation is swapped, the cursor is moved to the end so
                    // typing continues after the existing text; the cast relies on the field's
                    // text being Spannable.
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        mShowPwdBtnSecond = view.findViewById(R.id.et_show_pwd_second);
        mShowPwdBtnSecond.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (isHiddenSecond) {
                    //设置左侧图标 使用显示密码图标
                    Drawable pwdDrawableTop = getResources().getDrawable(R.drawable.icon_eye_open);
                    pwdDrawableTop.setBounds(0, 0, DeviceUtil.dpTopx(mContext,18), DeviceUtil.dpTopx(mContext,13));
                    mShowPwdBtnSecond.setCompoundDrawables(pwdDrawableTop, null, null, null);
                    //设置EditText的显示和隐藏
                    mBossPassworSecond.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置左侧图标 使用隐藏密码图标
                    Drawable pwdDrawableTop = getResources().getDrawable(R.drawable.icon_eye_close);
                    pwdDrawableTop.setBounds(0, 0, DeviceUtil.dpTopx(mContext,18), DeviceUtil.dpTopx(mContext,13));
                    mShowPwdBtnSecond.setCompoundDrawables(pwdDrawableTop, null, null, null);
                    //设置EditText的显示和隐藏
                    mBossPassworSecond.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHiddenSecond = !isHiddenSecond;
                mBossPassworSecond.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mBossPassworSecond.getText();
                if (charSequence != null) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // The right-top action is hidden here, so its listener only matters if the view is made
        // visible elsewhere.
        txtViewRightTop.setVisibility(View.GONE);
        txtViewRightTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(mContext != null){
                    mContext.onBackPressed();
                }
            }
        });
    }

    /**
     * 校验两次输入的密码并提交注册
     */
    private void checkAndGetVerifyCode() {
        hideInputMethod();
        String pwdSecond = mBossPassworSecond.getText().toString();
        String pwdFirst = mBossPassworFirst.getText().toString();
        // Trimming runs only on non-empty text; whitespace-only input such as "  " trims to "" and
        // is then rejected by the emptiness checks below.
        if (!TextUtils.isEmpty(pwdSecond)) {
            pwdSecond = pwdSecond.trim();
        }
        if (!TextUtils.isEmpty(pwdFirst)) {
            pwdFirst = pwdFirst.trim();
        }
        // Checks run in order: first field empty, first field strength, second field empty, then
        // mismatch; each failure re-enables the button and stops.
        if (TextUtils.isEmpty(pwdFirst)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_login_error41));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        // Strength is checked only on the first password; the second passes by having to equal it.
        if (!StringUtil.isRegisterPwSafe(pwdFirst)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_password));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(pwdSecond)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_login_error42));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        //判断两个密码输入是否一致
        if (!TextUtils.equals(pwdFirst, pwdSecond)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_modify_error9));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        if (mContext instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) mContext).showProgressDialog();
        }
        doLogin(pwdFirst);
    }


    /**
     * 提交注册
     */
    private void doLogin(String pwdFirst) {
        ((LoginRegisterActivity) mContext).showProgressDialog();
        // Sends the phone and code from the arguments with the trimmed password; the result comes
        // back through handleLogin.
        mPresenter.doLogin(mPhone, pwdFirst, mCode);
    }

    @Override
    public Context getViewContext() {
        return mContext;
    }

    @Override
    public void handleLogin(boolean isLoginSuccess, String errorCode) {
        ((LoginRegisterActivity) mContext).hideProgressDialog();
        // Success logs two events and shows a toast; this method does not navigate anywhere.
        if (isLoginSuccess) {
            LoginUtil.logEvent("all_register_success");
            LoginUtil.logEvent("person_register_success");
            UIToolKit.getInstance().showToast(getActivity(), "注册成功");
        } else {
            // A non-empty errorCode is shown as the message itself; an empty one falls back to the
            // common server error string.
            if (!TextUtils.equals("", errorCode)) {
                UIToolKit.getInstance().showToastShort(mContext, errorCode);
            } else {
                UIToolKit.getInstance().showToastShort(mContext, ResourcesUtil.getString(mContext, R.string.common_error_server));
            }
        }
    }

    @Override
    public void handleImeiBack(boolean isloading) {

    }

    @Override
    public String getTitle() {
        return "第二步注册";
    }

    @Override
    public String getViewName() {
        return "RegisterNextFragment";
    }
}
