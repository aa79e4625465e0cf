/*
 * Builds the SMS-code login screen. A phone field gates a commit button that opens
 * VerifyCodeActivity, and the screen also offers fingerprint, face, WeChat, one-tap, quick and
 * password login. Every path that checks the mAgree flag first shows userAgreementWindows when it
 * is false. It then runs the same action from that window's confirm callback, after marking the
 * agreement image and tag as agreed. The EditChangedListener watcher recomputes isPhoneNumCorrect
 * on each edit and calls showBtCommint to enable or disable the button. onActivityResult passes
 * every result to the WeChat login center before handling the verification-code result by its
 * request code.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.ALiLoginCenter;
import com.caldanor.comp_user_center.loginregister.IActivityResult;
import com.caldanor.comp_user_center.loginregister.WeChatLoginCenter;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.quicklogin.LoginStateEngine;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * Login-by-code page hosted by LoginRegisterActivity. Several handlers cast mContext to that
 * activity, so hosting it elsewhere makes those casts throw ClassCastException.
 */
public class LoginCodeFragment extends LoginBaseFragment implements LoginContract.LoginCodeView {

    private static final String TAG = "LoginCodeFragment";

    private EditText mPhoneEt;
    private TextView mCommitTv;
    private ImageView mAgreeMent;
    /**
     * Holds the popup most recently built by showBigImg. Its back-key and cancel handlers dismiss
     * whatever this field refers to when they fire.
     */
    private BasePopupWindow mAboutCodePopup;
    private ScrollView mSlContentView;
    /**
     * WeChat login center, created in onCreate. It receives every onActivityResult call so it can
     * pick out its own results.
     */
    private IActivityResult iUMS;
    private ALiLoginCenter mALiLoginCenter;
    private FingerprintAuthDialogFragment fingerprintDialogFragment;
    private FingerprintUtil fingerprintUtil;

    /**
     * Set only by the text watcher, to whether the phone text has exactly 11 characters. The
     * digits themselves are checked later, in checkBeforeJumpGetVerifyCode.
     */
    private boolean isPhoneNumCorrect = false;
    /**
     * Mirrors the agreement toggle. The tag on mAgreeMent holds the same value as a Boolean, and
     * every handler that changes one changes the other.
     */
    private boolean mAgree = false;

    /**
     * Phone number captured just before VerifyCodeActivity is launched.
     */
    private String strPhone;
    private boolean isPhoneFromPwd = false;
    private boolean isCanGetCode = true;

    /**
     * Reads the h5_with_callback argument into the inherited isH5NeedCallback, which stays false
     * when there are no arguments. It also creates the three login helpers bound to the host
     * activity, which the click handlers set in initView call later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isH5NeedCallback = getArguments().getBoolean("h5_with_callback");
        }

        iUMS = new WeChatLoginCenter(getActivity());
        mALiLoginCenter = new ALiLoginCenter(getActivity());
        fingerprintUtil = new FingerprintUtil(getActivity());
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied here.
     * initView then wires up every control before the view is returned.
     */
    @Override
    protected View getLayoutContent() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_center_layout_fragment_login_code, null);
        initView(view);
        return view;
    }

    @Override
    protected void initToolbar(CommonToolbar commonToolbar) {
        commonToolbar.mTitleTv.setText(getResources().getString(R.string.user_center_title_login));
        commonToolbar.mBackRl.setOnClickListener(listener);
    }

    /**
     * A height of -1 only restores bottom visibility, posted to the scroll view's queue. Any other
     * height scrolls so the commit button lands relative to it. Example: a button top at window y
     * 1200, button height 120 and height 800 give offset 1200 + 120 - 800 - 100 = 420.
     */
    @Override
    protected void scrollToVisiable(int height) {
        if (height == -1) {
            mSlContentView.post(() -> {
                setBottomVisiablity(View.VISIBLE);
            });
        } else {
            // Receives the button's x and y in window coordinates; only y is used.
            int[] location = new int[2];
            mCommitTv.getLocationInWindow(location);
            int offset = location[1] + mCommitTv.getHeight() - height - 100;
            // The offset is computed now, but the scroll itself runs 250 ms later.
            mSlContentView.postDelayed(() -> {
                mSlContentView.scrollTo(0, offset);
            }, 250);
        }
    }

    /**
     * The inflated root is cast to ScrollView, so the layout's root must be a ScrollView or this
     * throws. Focus goes to the phone field first.
     */
    private void initView(View mContentView) {
        mSlContentView = (ScrollView) mContentView;
        mPhoneEt = mContentView.findViewById(R.id.et_phone);
        mPhoneEt.requestFocus();
        mCommitTv = mContentView.findViewById(R.id.et_commit);

        mCommitTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                checkBeforeJumpGetVerifyCode();
            }
        });

        mPhoneEt.addTextChangedListener(new EditChangedListener(mPhoneEt));

        mAgreeMent = mContentView.findViewById(R.id.agree_iv);
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tag cycles from null to true, true to false, and false to true. The first
                // tap always marks the agreement as accepted, and the tag stays in step with
                // mAgree.
                Object object = v.getTag();
                if (object == null) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                } else if ((boolean) (object)) {
                    mAgree = false;
                    mAgreeMent.setImageResource(R.drawable.iv_unagree);
                    v.setTag(false);
                } else {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                }
            }
        });

        // 登陆协议
        TextView tvCompent01 = mContentView.findViewById(R.id.tv_compact01);
        tvCompent01.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCompent01.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the agreement page in the routed web activity, titled with a formatted
                // string that includes the app name.
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://www.agreement-host.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html");
                icityBean.setName(getString(R.string.user_center_compact03, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", icityBean).navigation();
            }
        });
        // 隐私政策
        TextView tvCompent02 = mContentView.findViewById(R.id.tv_compact02);
        tvCompent02.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCompent02.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same as the agreement link, but opens the privacy section of the page with its
                // own formatted title.
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://www.agreement-host.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html#/privacy");
                icityBean.setName(getString(R.string.user_center_compact04,getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", icityBean).navigation();
            }
        });

        // Fingerprint entry. If the agreement window is confirmed, mAgree, the image and the tag
        // are all set before showFingerprintDialog runs, so later taps skip the window.
        mContentView.findViewById(R.id.iv_fg_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        showFingerprintDialog();
                    });
                } else {
                    showFingerprintDialog();
                }
            }
        });

        // Face-login entry, using the same agree-then-act pattern with faceLogin as the action.
        mContentView.findViewById(R.id.iv_face_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        faceLogin();
                    });
                } else {
                    faceLogin();
                }
            }
        });

        mContentView.findViewById(R.id.tv_face_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        faceLogin();
                    });
                } else {
                    faceLogin();
                }
            }
        });

        mContentView.findViewById(R.id.tv_fg_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        showFingerprintDialog();
                    });
                } else {
                    showFingerprintDialog();
                }
            }
        });

        // Runs LoginStateEngine's quick login only when the engine reports it as enabled;
        // otherwise the tap does nothing. This path does not consult mAgree.
        mContentView.findViewById(R.id.iv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LoginStateEngine loginStateEngine = LoginStateEngine.getInstance(BaseApplication.getInstance());
                if (loginStateEngine.isQuickLoginEnable()) {
                    loginStateEngine.doQuickLogin();
                }
            }
        });

        ImageView weChat = mContentView.findViewById(R.id.iv_wechat);
        // iUMS.request starts WeChat login. Its activity results come back through
        // onActivityResult.
        weChat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        iUMS.request();
                    });
                } else {
                    iUMS.request();
                }
            }
        });

        TextView tvWeChat = mContentView.findViewById(R.id.tv_wechat);
        tvWeChat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        iUMS.request();
                    });
                } else {
                    iUMS.request();
                }
            }
        });

        // Switches the host activity to the screen keyed "login_pwd", with no agreement check.
        mContentView.findViewById(R.id.iv_mobile_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity)mContext).jumpTo("login_pwd");
            }
        });

        mContentView.findViewById(R.id.tv_mobile).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity)mContext).jumpTo("login_pwd");
            }
        });

        mContentView.findViewById(R.id.tv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LoginStateEngine loginStateEngine = LoginStateEngine.getInstance(BaseApplication.getInstance());
                if (loginStateEngine.isQuickLoginEnable()) {
                    loginStateEngine.doQuickLogin();
                }
            }
        });

        // A third entry point to the same LoginStateEngine quick login as iv_other and tv_other.
        mContentView.findViewById(R.id.tv_2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LoginStateEngine loginStateEngine = LoginStateEngine.getInstance(BaseApplication.getInstance());
                if (loginStateEngine.isQuickLoginEnable()) {
                    loginStateEngine.doQuickLogin();
                }
            }
        });

        ImageView ivQuickLogin = mContentView.findViewById(R.id.iv_quick_login);
        TextView tvQuickLogin = mContentView.findViewById(R.id.tv_quick_login);
        // Starts login through ALiLoginCenter once the agreement is accepted, with the icon and
        // label sharing the same behavior.
        ivQuickLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        mALiLoginCenter.request();
                    });
                } else {
                    mALiLoginCenter.request();
                }
            }
        });
        tvQuickLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mAgree) {
                    userAgreementWindows.show((view) -> {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.iv_agree);
                        mAgreeMent.setTag(true);
                        mALiLoginCenter.request();
                    });
                } else {
                    mALiLoginCenter.request();
                }
            }
        });

        // txtViewRightTop comes from the base fragment and is hidden on this screen.
        txtViewRightTop.setVisibility(View.GONE);

        // Sets the button's initial state from isPhoneNumCorrect, which starts false.
        showBtCommint();
        // Logs a page-view event each time this view is built.
        LoginUtil.logEvent("quanguo_signin_dxlogin_pv");
    }

    /**
     * A dialog that is already visible stops a second one from stacking. Nothing happens while a
     * user is logged in. With fingerprint hardware, the auth dialog opens only if the stored
     * unlogged user has loginOpen equal to 1 and a fingerprint is enrolled. Otherwise a popup
     * tells the user to enable fingerprint login after a password login. Without the hardware, a
     * toast is shown instead.
     */
    private void showFingerprintDialog() {
        if (null != fingerprintDialogFragment && fingerprintDialogFragment.isVisible())
            return;
        if (!LoginUtil.getInstance().isLogin()){
            if (fingerprintUtil.isHardwareEnable()){
                if (FingerprintUtil.getCurrentUnLoginUser().loginOpen==1&&fingerprintUtil.isRegisteredFingerprint()){
                    fingerprintDialogFragment = new FingerprintAuthDialogFragment();
                    fingerprintDialogFragment.show(getChildFragmentManager(), "finger_print");
                }else {
                    showBigImg("您的账号是第一次使用指纹登录，请使用密码登录后前往设置-安全中心-开启指纹登录功能");
                }
            }else {
                IcityToast.getInstance().showToastShort(mContext,"手机不支持指纹");
            }
        }
    }

    /**
     * Builds a new full-screen popup on every call, shows dos as its text, and replaces the
     * mAboutCodePopup reference. The back key and the cancel button both dismiss it.
     */
    public void showBigImg(String dos){
        View bigImgView = getLayoutInflater().inflate(R.layout.user_center_layout_popup_finger, null);
        bigImgView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mAboutCodePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        TextView desc = bigImgView.findViewById(R.id.desc);
        View cancel = bigImgView.findViewById(R.id.but_cancel);
        cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mAboutCodePopup.dismiss();
            }
        });
        desc.setText(dos);
        // Sized MATCH_PARENT in both directions so the popup covers the screen behind it.
        mAboutCodePopup = new BasePopupWindow(bigImgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable drawable = new ColorDrawable(0x4D000000);
        mAboutCodePopup.setBackgroundDrawable(drawable);
        mAboutCodePopup.setTouchable(true);
        mAboutCodePopup.setOutsideTouchable(true);
        mAboutCodePopup.setAnimationStyle(R.style.user_center_PopupAnimation);
        // Applies dark styling to the content from the stored dark-mode setting.
        mAboutCodePopup.setDark(mAboutCodePopup.getContentView(), SpHelper.getInstance().isDarkMode());
        // Anchored to mContentFl at offset 0,0 with no gravity.
        mAboutCodePopup.showAtLocation(mContentFl, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Does nothing while a user is logged in. An empty phone from FingerprintUtil shows the
     * first-use popup. Otherwise it delegates to the host activity only if that activity
     * implements FaceLoginCallback, and silently does nothing if not.
     */
    private void faceLogin() {
        if (!LoginUtil.getInstance().isLogin()){
            String lastLoginphone = FingerprintUtil.getPhone();
            if (TextUtils.isEmpty(lastLoginphone)){
                showBigImg("您的账号是第一次使用刷脸登录为了保障您的账号安全，本次请使用密码登录，下次登录时即可使用刷脸登录功能");
            }else if(mContext instanceof FingerprintUtil.FaceLoginCallback){
                ((FingerprintUtil.FaceLoginCallback)mContext).faceLogin();
            }
        }
    }

    /**
     * Requires exactly 11 characters that also pass StringUtil.isPhone. A 10-character entry fails
     * the length test and gets the error toast plus a button refresh. A local strPhone shadows the
     * field, so the field is reached through LoginCodeFragment.this.
     */
    private void checkBeforeJumpGetVerifyCode() {
        String strPhone = mPhoneEt.getText().toString();
        if ((strPhone.length() == 11 && StringUtil.isPhone(strPhone))) {
            if (!mAgree) {
                // When the agreement is not yet accepted, the launch happens in the confirm
                // callback and the method returns at once. The callback re-reads the field, so it
                // uses whatever text is present at confirm time.
                userAgreementWindows.show((view) -> {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    mAgreeMent.setTag(true);
                    LoginCodeFragment.this.strPhone = mPhoneEt.getText().toString();
                    Intent intent = new Intent(mContext, VerifyCodeActivity.class);
                    intent.putExtra("sendToNo", LoginCodeFragment.this.strPhone);
                    intent.putExtra("emsType", "login");
                    // The request code must match the check in onActivityResult for the result to
                    // be handled.
                    startActivityForResult(intent, 9527);
                });
                return;
            }
            LoginCodeFragment.this.strPhone = mPhoneEt.getText().toString();
            Intent intent = new Intent(mContext, VerifyCodeActivity.class);
            intent.putExtra("sendToNo", LoginCodeFragment.this.strPhone);
            intent.putExtra("emsType", "login");
            startActivityForResult(intent, 9527);
            ((LoginRegisterActivity)mContext).hideInputMethod();
        } else {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), getResources().getString(R.string.user_center_login_error1));
            showBtCommint();
        }
    }

    /**
     * Only the enabled branch sets a background. The disabled branch changes only the clickable
     * and enabled flags.
     */
    private void showBtCommint() {
        if (isPhoneNumCorrect) {
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            mCommitTv.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setEnabled(false);
        }
    }

    /**
     * Watches a single EditText. onTextChanged stores the new text in temp, and afterTextChanged
     * uses its length.
     */
    private class EditChangedListener implements TextWatcher {

        private CharSequence temp; // 变化后的文本
        private EditText et;

        EditChangedListener(EditText editText) {
            et = editText;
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
            // The id check means only the phone field drives isPhoneNumCorrect and the button.
            if (et.getId() == R.id.et_phone) {
                // A pure length test, so any 11 characters, letters included, enable the button.
                // The content is validated when the button is tapped.
                isPhoneNumCorrect = temp.length() == 11;
                if (isPhoneFromPwd && isCanGetCode && isPhoneNumCorrect) {
                    isPhoneFromPwd = false;
                }
                showBtCommint();
            }
        }
    }

    /**
     * iUMS sees every result before the request-code check, whatever its code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        iUMS.onActivityResult(requestCode, resultCode, data);
        // 9527: 验证码登录页的请求码
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            // isSuccess defaults to false when absent. Only true logs the success event and shows
            // the success toast.
            boolean status = data.getBooleanExtra("isSuccess", false);
            if (status) {
                LoginUtil.logEvent("quanguo_signin_dxlogin_successnum");
                IcityToast.getInstance().showToast(BaseApplication.getInstance(),"登录成功");
            }
        }
    }

    /**
     * Returns a fixed literal title rather than a string resource.
     */
    @Override
    public String getTitle() {
        return "验证码登陆";
    }

    @Override
    public String getViewName() {
        return TAG;
    }

    /**
     * Back handler for the toolbar, attached in initToolbar. It reacts only to the iv_common_back
     * id: it hides the keyboard, calls onDestroy directly, then triggers the activity's back
     * press.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.iv_common_back) {
                ((LoginRegisterActivity)mContext).hideInputMethod();
                onDestroy();
                mContext.onBackPressed();
            }
        }
    };
}
