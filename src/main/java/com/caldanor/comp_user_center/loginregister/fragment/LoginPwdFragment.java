/*
 * Drives the password login screen: it collects an account and password, checks them locally,
 * hashes the password with AESUtils.sm3Encrypt and hands both to LoginPasswordPresenterImpl, which
 * reports back through onLogin. The tab chosen in showBossOrPerson (mLoginType 0, 1 or 2) sets the
 * input hint and length limit, which blocks are visible, which checks getVerify applies, and
 * whether doLogin or bossLogin is called. Two text watchers keep isPhoneNumCorrect and
 * isPwdCorrect current, and showBtCommit turns those flags into the commit button's enabled state.
 * Every other login entry (fingerprint, face, WeChatLoginCenter, ALiLoginCenter) first needs
 * mAgree; when it is unset, userAgreementWindows is shown and the login continues from that
 * window's callback.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.activity.BossFindPasswordActivity;
import com.caldanor.comp_user_center.forgetpassword.activity.FindPasswordActivity;
import com.caldanor.comp_user_center.loginregister.ALiLoginCenter;
import com.caldanor.comp_user_center.loginregister.IActivityResult;
import com.caldanor.comp_user_center.loginregister.WeChatLoginCenter;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.presenter.LoginPasswordPresenterImpl;
import com.caldanor.comp_user_center.loginregister.quicklogin.LoginStateEngine;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;

public class LoginPwdFragment extends LoginBaseFragment implements LoginContract.LoginPasswordView {

    /**
     * Root of the inflated layout. initView casts the root view to this type, so the layout's
     * top-level element must be a ScrollView; scrollToVisiable scrolls it.
     */
    private ScrollView mSlContentView;

    private TextView mCommitTv, mShowPwdBtn;

    private EditText mPhoneEt, mPwdEt;

    private ImageView mAgreeMent, mBossLine, mPersonLine, mOfficeLine, mIvQuickLogin;
    private TextView mTvQuickLogin;

    private ConstraintLayout mQuickLayout;

    private View mRegisterLayout;

    private TextView mPersonTv, mBossTv, mOfficeTv;

    /**
     * True while the password is masked. The eye button flips it after it swaps the transformation
     * method.
     */
    private boolean isHidden = true;

    /**
     * Set by EditChangedListener from input lengths. showBtCommit enables the commit button only
     * when both flags are true.
     */
    private boolean isPhoneNumCorrect = false;
    private boolean isPwdCorrect = false;

    /**
     * Mirrors the boolean tag on mAgreeMent. Every login path checks it and shows the agreement
     * window when it is false.
     */
    private boolean mAgree = false;

    private IActivityResult iWeChatLogin;
    private ALiLoginCenter mALiLoginCenter;
    private FingerprintAuthDialogFragment fingerprintDialogFragment;

    private LoginPasswordPresenterImpl loginPasswordPresenter;

    private FingerprintUtil fingerprintUtil;
    /**
     * Holds the popup most recently built by showBigImg. Its back-key and cancel listeners read
     * this field, so they always dismiss whichever popup was created last.
     */
    private BasePopupWindow mAboutCodePopup;
    private int mLoginType = 0;//0--个人，1--企业，2--单位

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optional argument "h5_with_callback" is copied into the inherited isH5NeedCallback
        // flag. With no arguments, the inherited value is left unchanged.
        if (getArguments()!=null){
            isH5NeedCallback= getArguments().getBoolean("h5_with_callback");
        }
        // The presenter receives this fragment as its view, which is how results come back through
        // onLogin.
        loginPasswordPresenter = new LoginPasswordPresenterImpl(this, mContext);
        iWeChatLogin = new WeChatLoginCenter(getActivity());
        mALiLoginCenter = new ALiLoginCenter(getActivity());
        fingerprintUtil = new FingerprintUtil(getActivity());
    }

    @Override
    protected void initToolbar(CommonToolbar titleFl) {
        titleFl.mTitleTv.setText(getResources().getString(R.string.user_center_title_loginpwd));
        // Back hides the soft keyboard first, then hands off to the activity's normal back
        // handling.
        titleFl.mBackRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity)mContext).hideInputMethod();
                mContext.onBackPressed();
            }
        });
    }

    @Override
    protected View getLayoutContent() {
        // Inflated without a parent. initView wires every listener before the view is returned to
        // the base class.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_center_layout_fragment_login_pwd, null);
        initView(view);
        return view;
    }

    /**
     * 刷脸登陆
     */
    private void faceLogin() {
        // Runs only when no user is logged in. A phone stored by FingerprintUtil marks an account
        // that has used face login before; without one, a popup asks for a password login first.
        // With a phone, the work goes to the host activity if it implements FaceLoginCallback, and
        // nothing happens otherwise.
        if (!LoginUtil.getInstance().isLogin()) {
            String phone = FingerprintUtil.getPhone();
            if (TextUtils.isEmpty(phone)) {
                showBigImg("您的账号是第一次使用刷脸登录为了保障您的账号安全，本次请使用密码登录，下次登录时即可使用刷脸登录功能");
            } else {
                if (mContext instanceof FingerprintUtil.FaceLoginCallback) {
                    ((FingerprintUtil.FaceLoginCallback) mContext).faceLogin();
                }
            }
        }
    }

    public void showBigImg(String desc) {
        // Builds a full-screen popup that shows desc and has a cancel button.
        View contentView = getLayoutInflater().inflate(R.layout.user_center_layout_popup_finger, null);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view1, int keyCode, KeyEvent event) {
                // The back key is consumed here and closes the popup instead of reaching the
                // activity.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mAboutCodePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        TextView tvDesc = contentView.findViewById(R.id.desc);
        contentView.findViewById(R.id.but_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mAboutCodePopup.dismiss();
            }
        });
        tvDesc.setText(desc);
        // The last constructor argument makes the popup focusable, which is what lets the content
        // view receive the back key handled above.
        mAboutCodePopup = new BasePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mAboutCodePopup.setTouchable(true);
        ColorDrawable background = new ColorDrawable(0x4d000000);
        mAboutCodePopup.setBackgroundDrawable(background);
        mAboutCodePopup.setOutsideTouchable(true);
        mAboutCodePopup.setAnimationStyle(R.style.user_center_PopupAnimation);
        // Applies the stored dark-mode preference to the content before the popup is shown over
        // mContentFl.
        mAboutCodePopup.setDark(mAboutCodePopup.getContentView(), SpHelper.getInstance().isDarkMode());
        mAboutCodePopup.showAtLocation(mContentFl, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void scrollToVisiable(int offset) {
        // An offset of -1 means there is nothing to scroll for.
        if (offset == -1) return;
        int[] loc = new int[2];
        mCommitTv.getLocationInWindow(loc);
        // scrollY is how far the commit button's bottom edge lies past offset in window
        // coordinates. For example, a button at y 1200 with height 120 and offset 900 gives 420;
        // after the 250 ms delay the view scrolls to 320, and the extra 100 px leaves space below
        // the button.
        int scrollY = loc[1]+mCommitTv.getHeight() - offset;
        mSlContentView.postDelayed(() -> mSlContentView.scrollTo(0, scrollY - 100), 250);
    }

    private void initView(View view) {
        mSlContentView = (ScrollView) view;
        // If an earlier view populated mPhoneEt, its text is cleared before the field is rebound
        // to the new layout.
        if(mPhoneEt!=null) {
            mPhoneEt.setText("");
        }
        mPhoneEt = view.findViewById(R.id.et_phone);
        mPhoneEt.setText("");
        mAgreeMent = view.findViewById(R.id.agree_iv);
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tag starts as null, so the first tap always means agree. After that, each
                // tap inverts the boolean tag, and mAgree and the icon follow it.
                Object tag = v.getTag();
                if (tag == null) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                } else {
                    if ((boolean) tag) {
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
        mPwdEt = view.findViewById(R.id.et_pwd);
        mRegisterLayout = view.findViewById(R.id.register_layout);
        // Keeps the password on one horizontally scrolling line.
        mPwdEt.setHorizontallyScrolling(true);
        mPwdEt.setMaxLines(1);

        // Each field gets its own watcher instance, and the watcher tells the fields apart by view
        // id.
        mPhoneEt.addTextChangedListener(new EditChangedListener(mPhoneEt));
        mPwdEt.addTextChangedListener(new EditChangedListener(mPwdEt));

        mCommitTv = view.findViewById(R.id.et_commit);
        mCommitTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getVerify();
            }
        });
        mShowPwdBtn = view.findViewById(R.id.et_showpwd);
        mShowPwdBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // When masked, the text switches to plain with the open-eye icon; otherwise it is
                // masked again with the closed-eye icon. Both icons are sized 18 by 13 dp.
                if (isHidden) {//设置EditText文本为可见的
                    Drawable showDrawable = getResources().getDrawable(R.drawable.icon_eye_open);
                    showDrawable.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtn.setCompoundDrawables(showDrawable, null, null, null);
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {//设置密码为隐藏，密码的回显由TransformationMethod来控制
                    Drawable hidDrawable = getResources().getDrawable(R.drawable.icon_eye_close);
                    hidDrawable.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtn.setCompoundDrawables(hidDrawable, null, null, null);
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPwdEt.postInvalidate();
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text. The Spannable cast holds because an EditText's text is an
                // Editable.
                CharSequence charSequence = mPwdEt.getText();
                if (charSequence != null) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        mPersonTv = view.findViewById(R.id.person_tv);
        mBossTv = view.findViewById(R.id.boss_tv);
        mOfficeTv = view.findViewById(R.id.office_tv);
        mBossLine = view.findViewById(R.id.line_boss);
        mPersonLine = view.findViewById(R.id.line_person);
        mOfficeLine = view.findViewById(R.id.line_office);
        mQuickLayout = view.findViewById(R.id.quick_layout);


        // The icon and its label both open the code-login page through the activity.
        view.findViewById(R.id.iv_mobile_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("login_code");
            }
        });
        view.findViewById(R.id.tv_mobile).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("login_code");
            }
        });

        // The three tabs map to mLoginType 0, 1 and 2 through showBossOrPerson.
        view.findViewById(R.id.person_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showBossOrPerson(0);
            }
        });
        view.findViewById(R.id.boss_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showBossOrPerson(1);
            }
        });
        view.findViewById(R.id.office_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showBossOrPerson(2);
            }
        });


        //用户协议
        TextView compact01Tv = view.findViewById(R.id.tv_compact01);
        // Underlines the two link-style labels.
        compact01Tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        compact01Tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the user agreement as a web page, with a title built from a string
                // resource and the app name.
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html");
                icityBean.setName(getString(R.string.user_center_compact03, getString(R.string.shell_app_name)));
                ClickHelperUtil.getInstance().doJump(icityBean, false);
            }
        });
        //隐私政策
        TextView compact02Tv = view.findViewById(R.id.tv_compact02);
        compact02Tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        compact02Tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html#/privacy");
                icityBean.setName(getString(R.string.user_center_compact04, getString(R.string.shell_app_name)));
                ClickHelperUtil.getInstance().doJump(icityBean, false);
            }
        });
        view.findViewById(R.id.tv_1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                gotoForget();
            }
        });
        // Opens the dialer with a fixed number filled in. ACTION_DIAL does not place the call
        // itself.
        view.findViewById(R.id.tv_tel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "12345");
                intent.setData(data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.user_register).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Types 0 and 1 open registration with the type as the argument. Type 2 has no
                // branch here; showBossOrPerson also hides the register block for it.
                switch (mLoginType) {
                    case 0:
                        ((LoginRegisterActivity) mContext).jumpPersonRegister(0);
                        break;
                    case 1:
                        ((LoginRegisterActivity) mContext).jumpPersonRegister(1);
                        break;
                }
            }
        });

        // The top-right label opens the registration page.
        txtViewRightTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("register");
            }
        });


        txtViewRightTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("register");
            }
        });

        //一键登录
        view.findViewById(R.id.iv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // One-key login goes through the LoginStateEngine singleton and does nothing when
                // quick login is reported unavailable.
                LoginStateEngine loginStateEngine = LoginStateEngine.getInstance(BaseApplication.getInstance());
                if (loginStateEngine.isQuickLoginEnable()) {
                    loginStateEngine.doQuickLogin();
                }
            }
        });
        view.findViewById(R.id.tv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LoginStateEngine loginStateEngine = LoginStateEngine.getInstance(BaseApplication.getInstance());
                if (loginStateEngine.isQuickLoginEnable()) {
                    loginStateEngine.doQuickLogin();
                }
            }
        });

        view.findViewById(R.id.iv_fg_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Fingerprint login needs agreement. When agreement is missing, the window is
                // shown, and its confirm callback marks the checkbox as agreed (so later taps skip
                // the window) and then opens the dialog.
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        showFingerprintDialog();
                    });
                    return;
                } else {
                    showFingerprintDialog();
                }
            }
        });

        view.findViewById(R.id.iv_face_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Face login uses the same agreement gate as fingerprint login.
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        faceLogin();
                    });
                    return;
                } else {
                    faceLogin();
                }
            }
        });
        //刷脸登录
        view.findViewById(R.id.tv_face_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        faceLogin();
                    });
                    return;
                } else {
                    faceLogin();
                }
            }
        });
        //指纹登录
        view.findViewById(R.id.tv_fg_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        showFingerprintDialog();
                    });
                    return;
                } else {
                    showFingerprintDialog();
                }
            }
        });
        //微信登录
        ImageView ivWechat = view.findViewById(R.id.iv_wechat);
        ivWechat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // WeChat login starts through iWeChatLogin once agreement is set. Its result
                // returns through onActivityResult below.
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        iWeChatLogin.request();
                    });
                } else
                    iWeChatLogin.request();
            }
        });

        TextView tvWechat = view.findViewById(R.id.tv_wechat);
        tvWechat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        iWeChatLogin.request();
                    });
                } else
                    iWeChatLogin.request();
            }
        });

        //通用一键登录
        mIvQuickLogin = view.findViewById(R.id.iv_quick_login);
        mTvQuickLogin = view.findViewById(R.id.tv_quick_login);
        mIvQuickLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The quick-login icon and its label both call mALiLoginCenter.request behind the
                // same agreement gate.
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        mALiLoginCenter.request();
                    });
                } else
                    mALiLoginCenter.request();
            }
        });
        mTvQuickLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((v1) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        mALiLoginCenter.request();
                    });
                } else
                    mALiLoginCenter.request();
            }
        });


        // Sets the initial button state. Both validity flags start false, so the button starts
        // disabled.
        showBtCommit();
    }

    //调起指纹验证框
    private void showFingerprintDialog() {
        // A dialog that is already visible is not shown again.
        if (fingerprintDialogFragment != null && fingerprintDialogFragment.isVisible()) return;
        // Nothing happens when a user is already logged in. The dialog needs three things:
        // fingerprint hardware, loginOpen equal to 1 for the stored logged-out user, and an
        // enrolled fingerprint. Missing hardware gives a toast; a missing setting or fingerprint
        // gives a popup asking for a password login first.
        if (!LoginUtil.getInstance().isLogin()) {
            if (fingerprintUtil.isHardwareEnable()) {
                if (FingerprintUtil.getCurrentUnLoginUser().loginOpen == 1 && fingerprintUtil.isRegisteredFingerprint()) {
                    fingerprintDialogFragment = new FingerprintAuthDialogFragment();
                    fingerprintDialogFragment.show(getChildFragmentManager(), "finger_print");
                } else {
                    showBigImg("您的账号是第一次使用指纹登录，请使用密码登录后前往设置-安全中心-开启指纹登录功能");
                }
            } else {
                IcityToast.getInstance().showToastShort(mContext, "手机不支持指纹");
            }
        }
    }

    private void showBossOrPerson(int type) {
        // mLoginType is set before the fields are cleared. Clearing fires EditChangedListener,
        // which reads mLoginType to pick the account-length rule, and clearing the password also
        // drops isPwdCorrect, so the button is disabled after a tab switch.
        mLoginType = type;
        switch (type) {
            // Personal: this tab is highlighted, the quick-login and register blocks are shown,
            // and the account is limited to 20 characters.
            case 0:
                mBossTv.setTextColor(getResources().getColor(R.color.color_999999));
                mOfficeTv.setTextColor(getResources().getColor(R.color.color_999999));
                mPersonTv.setTextColor(getResources().getColor(R.color.color_2F5EEB));
                mBossLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mOfficeLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mPersonLine.setBackgroundColor(getResources().getColor(R.color.color_2F5EEB));
                mQuickLayout.setVisibility(View.VISIBLE);
                mRegisterLayout.setVisibility(View.VISIBLE);


                mPhoneEt.setText("");
                mPwdEt.setText("");
                mPhoneEt.setHint(R.string.user_center_et_hint_12);
                mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            // Company: quick login is hidden, registration stays visible, and the account may be
            // up to 42 characters with the company hint.
            case 1:
                mBossTv.setTextColor(getResources().getColor(R.color.color_2F5EEB));
                mPersonTv.setTextColor(getResources().getColor(R.color.color_999999));
                mOfficeTv.setTextColor(getResources().getColor(R.color.color_999999));

                mBossLine.setBackgroundColor(getResources().getColor(R.color.color_2F5EEB));
                mPersonLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mOfficeLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mQuickLayout.setVisibility(View.GONE);
                mRegisterLayout.setVisibility(View.VISIBLE);

                mPhoneEt.setText("");
                mPwdEt.setText("");
                mPhoneEt.setHint(R.string.user_center_company_hint_2);

                mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(42)});
                break;
            // Type 2 hides both quick login and registration, and uses the personal hint and the
            // 20-character limit.
            case 2:
                mBossTv.setTextColor(getResources().getColor(R.color.color_999999));
                mOfficeTv.setTextColor(getResources().getColor(R.color.color_2F5EEB));
                mPersonTv.setTextColor(getResources().getColor(R.color.color_999999));
                mBossLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mOfficeLine.setBackgroundColor(getResources().getColor(R.color.color_2F5EEB));
                mPersonLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                mQuickLayout.setVisibility(View.GONE);
                mRegisterLayout.setVisibility(View.GONE);

                mPhoneEt.setText("");
                mPwdEt.setText("");
                mPhoneEt.setHint(R.string.user_center_et_hint_12);
                mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
        }
    }

    private void gotoForget() {
        // Records a Countly event first. Types 0 and 2 open FindPasswordActivity with the stored
        // phone number; type 1 opens BossFindPasswordActivity with no account. Both start from the
        // activity with request code REQ_FIND_PWD, so the result goes to the activity, and both are
        // skipped when the fragment is detached.
        CountlyUtil.getInstance().markPointWithInfo("forgetPassword");
        if (mLoginType == 0 || mLoginType == 2) {
            Intent forgetIntent = new Intent(mContext, FindPasswordActivity.class);
            String account = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
            forgetIntent.putExtra("ACCOUNT", account);
            if (getActivity() != null) {
                getActivity().startActivityForResult(forgetIntent, LoginRegisterActivity.REQ_FIND_PWD);
            }
        } else if (mLoginType == 1) {
            Intent forgetIntent = new Intent(mContext, BossFindPasswordActivity.class);
            if (getActivity() != null) {
                getActivity().startActivityForResult(forgetIntent, LoginRegisterActivity.REQ_FIND_PWD);
            }
        }
    }

    private void getVerify() {
        // The length is taken from the trimmed plain text before hashing, because after hashing
        // the length no longer reflects the input. For example, "  abc12 " trims to "abc12",
        // length 5, and fails the six-character check below.
        String pwd = mPwdEt.getText().toString().trim();
        int pwdLenght = pwd.length();
        pwd = AESUtils.sm3Encrypt(pwd);

        String phone = mPhoneEt.getText().toString().trim();
        // Personal accounts must be non-empty and pass StringUtil.isPhone. Other types only need a
        // non-empty account, and the toast reuses the company hint text.
        if (mLoginType == 0) {
            if (TextUtils.isEmpty(phone)) {
                String tips = getResources().getString(R.string.user_center_login_error13);
                IcityToast.getInstance().showToastShort(mContext, tips);
                return;
            } else {
                if (!StringUtil.isPhone(phone)) {
                    String tips = getResources().getString(R.string.user_center_login_error14);
                    IcityToast.getInstance().showToastShort(mContext, tips);
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(phone)) {
                String tips = getResources().getString(R.string.user_center_company_hint_2);
                IcityToast.getInstance().showToastShort(mContext, tips);
                return;
            }
        }
        // Password rules run after the account checks, so only the first failing rule is shown as
        // a toast.
        if (pwdLenght <= 0) {
            String tips = getResources().getString(R.string.user_center_login_error41);
            IcityToast.getInstance().showToastShort(mContext, tips);
            return;
        }
        if (pwdLenght < 6) {
            String tips = getResources().getString(R.string.user_center_login_error51);
            IcityToast.getInstance().showToastShort(mContext, tips);
            return;
        }

        // Without agreement, the window is shown and login continues from its callback using phone
        // and finalPwd. The copy is needed because pwd is reassigned above, and a lambda can only
        // capture an effectively final variable. The keyboard is hidden only on the already-agreed
        // path.
        if (!mAgree) {
            String finalPwd = pwd;
            userAgreementWindows.show((v) -> {
                mAgree = true;
                mAgreeMent.setImageResource(R.drawable.iv_agree);
                mAgreeMent.setTag(true);
                ArrayMap<String, Object> map = new ArrayMap<>();
                map.put("from", "mobile");
                if (mLoginType == 0 || mLoginType == 2) {
                    gotoLogin(phone, finalPwd);
                } else if (mLoginType == 1) {
                    gotoBossLogin(phone, finalPwd);
                }
            });

            return;
        } else {
            ((LoginRegisterActivity) mContext).hideInputMethod();
        }

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("from", "mobile");
        // Types 0 and 2 log in through doLogin and type 1 through bossLogin.
        if (mLoginType == 0 || mLoginType == 2) {
            gotoLogin(phone, pwd);
        } else if (mLoginType == 1) {
            gotoBossLogin(phone, pwd);
        }
    }


    private void gotoLogin(String phone, String pwd) {
        ((LoginRegisterActivity) mContext).showProgressDialog();
        // The button is disabled while the request runs, so it cannot be sent twice. onLogin
        // re-evaluates it through showBtCommit.
        mCommitTv.setClickable(false);
        mCommitTv.setEnabled(false);
        loginPasswordPresenter.doLogin(phone, pwd, "", "", "");
    }

    private void gotoBossLogin(String phone, String pwd) {
        ((LoginRegisterActivity) mContext).showProgressDialog();
        mCommitTv.setClickable(false);
        mCommitTv.setEnabled(false);
        // bossLogin takes the hashed password first and the account second.
        loginPasswordPresenter.bossLogin(pwd, phone);
    }

    @Override
    public void onLogin(boolean isSuccess, String msg) {
        ((LoginRegisterActivity) mContext).hideProgressDialog();
        if (isSuccess) {
            CountlyUtil.getInstance().markPointWithInfo("successLogIn");
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), msg);
        } else {
            IcityToast.getInstance().showToastShort(mContext, msg);
        }
        showBtCommit();
    }

    private void showBtCommit() {
        // Only the enabled path sets the selector background; disabling leaves the background as
        // it is.
        if (isPhoneNumCorrect && isPwdCorrect) {
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            mCommitTv.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setEnabled(false);
        }
    }

    /**
     * onTextChanged stores the new text, and afterTextChanged judges it, choosing the rule by the
     * watched field's id.
     */
    private class EditChangedListener implements TextWatcher {
        private CharSequence currentText;
        private EditText et;

        EditChangedListener(EditText et) {
            this.et = et;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {//charSequence可以理解为修改前的EditText对应的内容

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {//charSequence可以理解为修改后的EditText对应的内容
            currentText = charSequence;
        }

        public void afterTextChanged(Editable editable) {//根据当前文本长度更新输入是否有效
            if (et.getId() == R.id.et_pwd) {
                // Typing "12345" leaves the flag false, and a sixth character makes it true.
                isPwdCorrect = (currentText.length() >= 6);
                showBtCommit();
            } else if (et.getId() == R.id.et_phone) {
                // Types 0 and 2 accept 6 to 18 characters and type 1 accepts 6 to 42, so a
                // 10-character entry is valid in all of them.
                switch (mLoginType) {
                    case 0:
                    case 2:
                        isPhoneNumCorrect = (currentText.length() >= 6 && currentText.length() <= 18);
                        break;
                    case 1:
                        isPhoneNumCorrect = (currentText.length() >= 6 && currentText.length() <= 42);
                        break;
                }
                showBtCommit();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, the result is forwarded so the WeChat login center can handle
        // its own request codes.
        iWeChatLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        // Fixed strings returned for the base class's title and view-name overrides.
        return "密码登陆";
    }

    @Override
    public String getViewName() {
        return "LoginPwdFragment";
    }
}
