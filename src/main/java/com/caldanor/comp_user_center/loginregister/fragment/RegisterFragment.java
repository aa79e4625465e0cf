/*
 * Drives the first registration step, where the user enters a phone number, accepts the user
 * agreement and taps commit. checkAndGetVerifyCode validates the number. When mType is 0 it asks
 * RegisterPresenter whether the user exists; otherwise it calls onVerifyUserExist directly as if
 * the user were new. onVerifyUserExist either goes back when the user exists or opens
 * VerifyCodeActivity with request code 9527. onActivityResult then passes the verified phone and
 * code to LoginRegisterActivity, again chosen by mType. A text watcher keeps isPhoneNumCorrect and
 * the commit button state in step with the phone field, and mAgree mirrors the agreement icon's
 * tag.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.IActivityResult;
import com.caldanor.comp_user_center.loginregister.WeChatLoginCenter;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.presenter.RegisterPresenter;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * 第一步注册页面
 */
public class RegisterFragment extends LoginBaseFragment implements LoginContract.RegisterView {
    private static final String TAG = "RegisterFragment";
    /**
     * Read from the "type" argument in onCreate and left at 0 when there are no arguments. 0 means
     * the existence check runs and success leads to jumpToPerson; any other value skips the check
     * and ends in jumpBossRegister.
     */
    int mType;
    private TextView mCommitTv;//提交按钮
    private EditText mPhoneEt;//获取输入的手机号
    private EditText mTvLoginInviteNum;//获取邀请码
    private ScrollView mSlContentView;
    private RegisterPresenter mPresenter;
    private String strPhone;//手机号
    /**
     * Set only by EditChangedListener and true when the phone text is exactly 11 characters long;
     * it gates the commit button, while the full phone check runs on commit.
     */
    private boolean isPhoneNumCorrect = false;
    //是否同意用户协议
    private ImageView mAgreeMent;
    /**
     * Bottom edge of the last tapped input field in window coordinates minus the status bar
     * height; written by onClickListener and only logged in this class.
     */
    private int inviteHeight = 0;
    /**
     * Starts false, so the first commit shows the agreement window unless the icon was tapped
     * first.
     */
    private boolean mAgree = false;
    /**
     * Created in onCreate, before the view is built, so the click handlers and onActivityResult
     * always find it set.
     */
    private IActivityResult mShareAPI;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            // Example: a field at y=600 with height 120 and a 60 px status bar gives 600 + 120 -
            // 60 = 660.
            inviteHeight = location[1] + v.getHeight() - DeviceUtil.getStatusBarHeight(mContext);
            LogProxy.d(TAG, "onClick: " + inviteHeight);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareAPI = new WeChatLoginCenter(getActivity());
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }

    }

    @Override
    protected View getLayoutContent() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_center_layout_fragment_login_register, null);
        initView(contentView);
        return contentView;
    }

    @Override
    protected void initToolbar(CommonToolbar mToolBar) {
        mToolBar.mTitleTv.setText(ResourcesUtil.getString(mContext, R.string.user_center_title_register));
        mToolBar.mBackRl.setOnClickListener(listener);
    }


    @Override
    protected void scrollToVisiable(final int height) {
        // -1 is taken as the signal to make the bottom area visible again instead of scrolling;
        // the change is posted to the scroll view's queue rather than run at once.
        if (height == -1) {
            mSlContentView.post(new Runnable() {
                @Override
                public void run() {
                    setBottomVisiablity(View.VISIBLE);
                }
            });
            return;
        }
        int[] location = new int[2];
        mCommitTv.getLocationInWindow(location);
        // Example: commit button at y=1500, height 120, a height of 700 gives 1500 + 120 - 700 -
        // 100 = 820 as the scroll offset, applied after 250 ms.
        final int bottomHeight = location[1] + mCommitTv.getHeight() - height - 100;
        mSlContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlContentView.scrollTo(0, bottomHeight);
            }
        }, 250);
    }

    /**
     * 页面初始化
     */
    private void initView(View view) {
        // The presenter must exist before any listener below can reach verifyUserExist.
        mPresenter = new RegisterPresenter(this);
        //进入注册页面统计pv、uv
        LoginUtil.logEvent("quanguo_signup_register_pv");
        LoginUtil.logEvent("quanguo_signup_register_uv");
        // The inflated layout root must be a ScrollView, or this cast throws.
        mSlContentView = (ScrollView) view;
        mAgreeMent = view.findViewById(R.id.agree_iv);
        //同意用户协议
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A null tag means the icon was never tapped and counts as not agreed, so the
                // first tap agrees; after that the tag holds true or false and each tap flips
                // mAgree, the icon and the tag together.
                if (mAgreeMent.getTag() == null) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                } else {
                    if ((boolean) mAgreeMent.getTag()) {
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
        mPhoneEt = view.findViewById(R.id.et_phone);
        mCommitTv = view.findViewById(R.id.et_commit);
        //获取短信验证码  触发验证用户是否存在的逻辑
        mCommitTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                checkAndGetVerifyCode();
            }
        });
        // The watcher acts only for the et_phone field, so only phone edits change the button
        // state.
        mPhoneEt.addTextChangedListener(new EditChangedListener(mPhoneEt));
        mPhoneEt.setOnClickListener(onClickListener);
        TextView tvCompact01 = view.findViewById(R.id.tv_compact01);
        tvCompact01.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCompact01.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the agreement page through the web view route, titled with a string that
                // embeds the app name; the privacy link below works the same way.
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/dazhou/user-and-privacy-agreement/index.html");
                bean.setName(getString(R.string.user_center_compact03, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean", bean)
                        .navigation();
            }
        });
        TextView tvCompact02 = view.findViewById(R.id.tv_compact02);
        tvCompact02.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCompact02.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/dazhou/user-and-privacy-agreement/index.html#/privacy");
                icityBean.setName(getString(R.string.user_center_compact04, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean", icityBean)
                        .navigation();
            }
        });
        // Runs before any text is entered, so isPhoneNumCorrect is false and the commit button
        // starts disabled.
        showBtCommint();
        mTvLoginInviteNum = view.findViewById(R.id.et_invite_num);
        mTvLoginInviteNum.setOnClickListener(onClickListener);
        //手机验证码登录
        view.findViewById(R.id.tv_3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("login_code");
            }
        });
        //用户名密码登录
        view.findViewById(R.id.tv_1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((LoginRegisterActivity) mContext).jumpTo("login_pwd");
            }
        });

        // The right-top action returns through the activity's back handling rather than opening a
        // login page itself.
        txtViewRightTop.setText("登录");
        txtViewRightTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mContext.onBackPressed();
            }
        });

        view.findViewById(R.id.iv_wechat).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mShareAPI.request();
            }
        });
        view.findViewById(R.id.tv_wechat).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mShareAPI.request();
            }
        });

        // The whole row holding iv_wechat and tv_wechat is hidden, so the two listeners above
        // cannot be reached while it stays GONE.
        view.findViewById(R.id.cl_wechat).setVisibility(View.GONE);

    }

    /**
     * 验证用户是否存在
     */
    private void checkAndGetVerifyCode() {
        mCommitTv.setClickable(false);
        mCommitTv.setEnabled(false);
        showBtCommint();
        strPhone = mPhoneEt.getText().toString();
        // Both an exact length of 11 and StringUtil.isPhone must pass; on failure the button is
        // re-enabled so the user can correct the number and retry.
        if (strPhone.length() != 11 || !StringUtil.isPhone(strPhone)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_login_error1));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        if (!mAgree) {
            // Shows the agreement window with a callback; accepting marks the agreement as given
            // (flag, icon and tag) and then continues exactly as the agreed branch below does.
            userAgreementWindows.show(1, v -> {
                mAgree = true;
                mAgreeMent.setImageResource(R.drawable.iv_agree);
                mAgreeMent.setTag(true);
                if (mType == 0) {
                    mPresenter.verifyUserExist(strPhone);
                    ((LoginRegisterActivity) mContext).showProgressDialog();
                } else {
                    // With a non-zero mType no server check runs: success true and exists false
                    // send the flow straight to the verification code screen.
                    onVerifyUserExist(true, false, "");
                }
            });
        } else {
            if (mType == 0) {
                mPresenter.verifyUserExist(strPhone);
                ((LoginRegisterActivity) mContext).showProgressDialog();
            } else {
                onVerifyUserExist(true, false, "");
            }
        }
    }


    /**
     * Hides the progress dialog, then handles three outcomes: request failed (show the error),
     * user exists (toast and go back), or new user (open code verification).
     */
    @Override
    public void onVerifyUserExist(boolean isRequestSuccess, boolean isUserExist, String errorMsg) {
        ((LoginRegisterActivity) mContext).hideProgressDialog();
        //接口调用错误
        if (!isRequestSuccess) {
            UIToolKit.getInstance().showToast(mContext, errorMsg);
        } else {
            //如果用户存在 提示后返回登录页
            if (isUserExist) {
                UIToolKit.getInstance().showToast(mContext, "用户已存在，请直接登录");
                mContext.onBackPressed();
            } else {
                // 跳转到验证码页面
                Intent intent = new Intent(mContext, VerifyCodeActivity.class);
                intent.putExtra("sendToNo", strPhone);
                intent.putExtra("emsType", "register");
                // 9527 is matched in onActivityResult; the phone goes out under "sendToNo" and is
                // read back under the same key.
                startActivityForResult(intent, 9527);
            }
        }
    }

    /**
     * Does nothing when the hosting context is not a LoginRegisterActivity; jumpBossRegister below
     * has the same guard.
     */
    private void gotoRegister(String phone, String code) {
        if (mContext instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) mContext).jumpToPerson(phone, code);
        }
    }

    private void jumpBossRegister(String phone, String code) {
        if (mContext instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) mContext).jumpBossRegister(phone, code);
        }
    }

    /**
     * 显示提交按钮状态
     */
    private void showBtCommint() {
        // Only the enabled branch changes the background; disabling leaves the current background
        // as it is.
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
     * 验证码输入
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to mShareAPI first, whatever its request code.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            // Proceeds only for request 9527 with RESULT_OK and an "isSuccess" extra of true; any
            // other result is ignored.
            if (data.getBooleanExtra("isSuccess", false)) {
                String phone = data.getStringExtra("sendToNo");
                String code = data.getStringExtra("codeInput");
                if (mType == 0) {
                    gotoRegister(phone, code);
                } else {
                    jumpBossRegister(phone, code);
                }
            }
        }
    }


    @Override
    public String getTitle() {
        return "注册";
    }

    @Override
    public String getViewName() {
        return "RegisterFragment";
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
            // Holds the latest text so afterTextChanged can read its length. Example: typing the
            // 11th digit gives length 11 and enables the button; deleting one gives 10 and
            // disables it.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = et.getId();
            if (id == R.id.et_phone) {
                isPhoneNumCorrect = temp.length() == 11;
                showBtCommint();
            }
        }

    }


    /**
     * Acts only for the iv_common_back id: it hides the keyboard, calls onDestroy and then
     * triggers the activity's back handling.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.iv_common_back) {
                ((LoginRegisterActivity) mContext).hideInputMethod();
                onDestroy();
                mContext.onBackPressed();
            }
        }
    };
}
