/*
 * Collects a boss's company, social number, name, ID and a password typed twice, then sends them
 * to BossRegisterPresenter.doLogin together with the phone and code taken from the fragment
 * arguments. Each input has an EditChangedListener that keeps one of six "has text" flags current
 * and calls showBtCommint, which enables the commit view only when all six are set. Pressing
 * commit runs checkAndGetVerifyCode. It checks the passwords, then the other fields, then the
 * agreement checkbox, and only then shows progress and calls the presenter. The presenter reports
 * back through handleLogin, which hides the progress dialog and toasts the outcome.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.presenter.BossRegisterPresenter;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * 老板注册界面
 */
public class BossRegisterFragment extends LoginBaseFragment implements LoginContract.BossRegisterView {


    private static final String TAG = "RegisterFragment";
    private EditText mCompanyEt;
    private EditText mSocialNumberEt;
    private EditText mBossPassworFirst;
    private EditText mBossPassworSecond;
    private EditText mBossNameEt;
    private EditText mBossID;

    private TextView mCommitTv;

    /**
     * Six flags, one per input. Each is true while its field holds at least one character, and
     * showBtCommint requires all of them. The phone-named flag actually tracks the social number
     * field.
     */
    private boolean isPhoneNumCorrect = false;
    private boolean isBossNameCorrect = false;
    private boolean isBossIDCorrect = false;
    private boolean isFirstPWCorrect = false;
    private boolean isSecondPWCorrect = false;
    private boolean isCompanyCorrect = false;

    private ImageView mAgreeMent;
    /**
     * Mirrors the Boolean kept in the agreement icon's tag. It is also set true by the agreement
     * window's confirm action in checkAndGetVerifyCode.
     */
    private boolean mAgree = false;
    /**
     * True while the first password is masked. Each eye click flips it after switching the
     * transformation, and isHiddenSecond plays the same role for the second field.
     */
    private boolean isHidden = true;
    private boolean isHiddenSecond = true;

    private TextView mShowPwdBtnFirst, mShowPwdBtnSecond;

    private BossRegisterPresenter mBossRegisterPresenter;
    /**
     * Read from the fragment arguments in onCreate. Both stay null if no arguments were given, and
     * both are passed unchanged to doLogin.
     */
    private String mPhone;
    private String mCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its view, so it can call handleLogin when the
        // request finishes.
        mBossRegisterPresenter = new BossRegisterPresenter(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPhone = arguments.getString("phone");
            mCode = arguments.getString("code");
        }
    }

    @Override
    protected View getLayoutContent() {
        // Inflated with a null parent because LoginBaseFragment adds the returned view to its own
        // FrameLayout.
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_center_layout_fragment_boss_register, null);
        initView(contentView);
        return contentView;
    }

    /**
     * Left empty, so this screen configures no toolbar.
     */
    @Override
    protected void initToolbar(CommonToolbar mToolbar) {
    }

    private void initView(View contentView) {
        // Logs a page-view event each time the content view is built.
        LoginUtil.logEvent("quanguo_signup_register_pv");
        mAgreeMent = contentView.findViewById(R.id.agree_iv);
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tag holds the checkbox state. Null means never clicked and counts as
                // unchecked, so the first click checks it. After that, each click inverts the
                // stored Boolean and keeps mAgree and the icon in step with it.
                Object tag = v.getTag();
                if (tag == null) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                } else {
                    boolean agree = (boolean) tag;
                    if (agree) {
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

        mCompanyEt = contentView.findViewById(R.id.et_company);
        mSocialNumberEt = contentView.findViewById(R.id.et_social_number);
        mBossPassworFirst = contentView.findViewById(R.id.et_pwd_first);
        mBossPassworSecond = contentView.findViewById(R.id.et_pwd_second);
        mBossNameEt = contentView.findViewById(R.id.et_boss_name);
        mCommitTv = contentView.findViewById(R.id.et_commit);
        mBossID = contentView.findViewById(R.id.et_boss_card_number);

        mShowPwdBtnFirst = contentView.findViewById(R.id.et_show_pwd_first);
        mShowPwdBtnSecond = contentView.findViewById(R.id.et_show_pwd_second);

        mShowPwdBtnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When masked, this switches to the open-eye icon and shows plain text, and
                // otherwise does the reverse. The drawable needs explicit bounds (18 x 13 dp
                // converted to pixels) because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, does not size the drawable itself.
                if (isHidden) {
                    Drawable img_off = getResources().getDrawable(R.drawable.icon_eye_open);
                    img_off.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtnFirst.setCompoundDrawables(img_off, null, null, null);
                    mBossPassworFirst.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Drawable img_off = getResources().getDrawable(R.drawable.icon_eye_close);
                    img_off.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtnFirst.setCompoundDrawables(img_off, null, null, null);
                    mBossPassworFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mBossPassworFirst.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mBossPassworFirst.getText();
                if (charSequence != null) {
                    // The cast holds because an EditText's text is Editable, which is Spannable.
                    Selection.setSelection((Spannable) charSequence, charSequence.length());
                }
            }
        });

        mShowPwdBtnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first field, driven by its own isHiddenSecond flag so the two
                // fields switch independently.
                if (isHiddenSecond) {
                    Drawable img_off = getResources().getDrawable(R.drawable.icon_eye_open);
                    img_off.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtnSecond.setCompoundDrawables(img_off, null, null, null);
                    mBossPassworSecond.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Drawable img_off = getResources().getDrawable(R.drawable.icon_eye_close);
                    img_off.setBounds(0, 0, DeviceUtil.dpTopx(mContext, 18), DeviceUtil.dpTopx(mContext, 13));
                    mShowPwdBtnSecond.setCompoundDrawables(img_off, null, null, null);
                    mBossPassworSecond.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHiddenSecond = !isHiddenSecond;
                mBossPassworSecond.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mBossPassworSecond.getText();
                if (charSequence != null) {
                    Selection.setSelection((Spannable) charSequence, charSequence.length());
                }
            }
        });

        // The only path to registration. The view is enabled by showBtCommint only when every
        // field has text.
        mCommitTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                checkAndGetVerifyCode();
            }
        });
        // Each watcher keeps its EditText, so the shared afterTextChanged can pick the flag to
        // update by view id.
        mCompanyEt.addTextChangedListener(new EditChangedListener(mCompanyEt));
        mBossPassworFirst.addTextChangedListener(new EditChangedListener(mBossPassworFirst));
        mBossPassworSecond.addTextChangedListener(new EditChangedListener(mBossPassworSecond));
        mBossNameEt.addTextChangedListener(new EditChangedListener(mBossNameEt));
        mBossID.addTextChangedListener(new EditChangedListener(mBossID));
        mSocialNumberEt.addTextChangedListener(new EditChangedListener(mSocialNumberEt));

        TextView mProtocolView = contentView.findViewById(R.id.tv_compact01);
        mProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Both agreement links share one listener that branches on view id.
        mProtocolView.setOnClickListener(listener);

        TextView mPrivacy = contentView.findViewById(R.id.tv_compact02);
        mPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mPrivacy.setOnClickListener(listener);
        // Called once here so the commit view starts disabled, since all six flags are still
        // false.
        showBtCommint();

        // Hides the base layout's top-right text. Its handler calls onBackPressed on the host
        // activity when mContext is set.
        txtViewRightTop.setVisibility(View.GONE);
        txtViewRightTop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mContext != null)
                    mContext.onBackPressed();
            }
        });

        contentView.findViewById(R.id.tv_hot_line_nm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "12345");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens either the user agreement or the privacy section of the same page in the web activity
     * through ARouter. It passes an IcityBean of type web carrying the page URL and a title built
     * from the app name.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_compact01) {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html");
                bean.setName(getString(R.string.user_center_compact03, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).navigation();
            } else if (id == R.id.tv_compact02) {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html#/privacy");
                bean.setName(getString(R.string.user_center_compact04, getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).navigation();
            }
        }
    };

    /**
     * 检查输入并提交注册
     */
    private void checkAndGetVerifyCode() {
        hideInputMethod();

        // Commit is turned off before validation. Each password failure branch turns it back on
        // before returning.
        mCommitTv.setClickable(false);
        mCommitTv.setEnabled(false);

        // Re-applies the flag-based state, so when all six fields hold text the view is enabled
        // again immediately.
        showBtCommint();

        String company = mCompanyEt.getText().toString();
        String social_number = mSocialNumberEt.getText().toString();
        String boss_name = mBossNameEt.getText().toString();
        String boss_id = mBossID.getText().toString();

        // Both passwords are trimmed, so leading or trailing spaces are neither checked nor sent.
        // A field of only spaces trims to empty and fails the empty check.
        String passworSecond = mBossPassworSecond.getText().toString();
        String passworFirstInput = mBossPassworFirst.getText().toString();
        if (!TextUtils.isEmpty(passworSecond)) {
            passworSecond = passworSecond.trim();
        }
        String passworFirst = !TextUtils.isEmpty(passworFirstInput) ? passworFirstInput.trim() : passworFirstInput;

        //密码
        if (TextUtils.isEmpty(passworFirst)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_login_error41));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        } else {
            //密码检测
            if (!StringUtil.isRegisterPwSafe(passworFirst)) {
                UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_password));
                mCommitTv.setClickable(true);
                mCommitTv.setEnabled(true);
                return;
            }
        }
        //确认密码
        if (TextUtils.isEmpty(passworSecond)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_login_error42));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        // Compared after trimming, so "abc1 " and "abc1" count as equal.
        if (!TextUtils.equals(passworFirst, passworSecond)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_modify_error9));
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            return;
        }
        // The remaining fields are checked untrimmed, in the order company, social number, name,
        // ID. Only the first empty one is toasted.
        if (TextUtils.isEmpty(company)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_company_hint_1));
            return;
        }
        if (TextUtils.isEmpty(social_number)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_company_hint_2));
            return;
        }
        if (TextUtils.isEmpty(boss_name)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_company_hint_6));
            return;
        }
        if (TextUtils.isEmpty(boss_id)) {
            UIToolKit.getInstance().showToastShort(mContext, getResources().getString(R.string.user_center_company_hint_5));
            return;
        }
        // Without agreement, the agreement window is shown instead. Its confirm action checks the
        // box, updates tag and icon, and submits the values captured at this point, so edits made
        // while the window is open are not sent.
        if (!mAgree) {
            userAgreementWindows.show(1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    mAgreeMent.setTag(true);
                    showProgressDialog();
                    mBossRegisterPresenter.doLogin(mPhone, passworFirst, social_number, company, boss_name, boss_id, mCode);
                }
            });
            return;
        }
        hideInputMethod();

        // The progress dialog stays up until handleLogin hides it.
        showProgressDialog();
        mBossRegisterPresenter.doLogin(mPhone, passworFirst, social_number, company, boss_name, boss_id, mCode);
    }

    /**
     * Empty, so this screen does not scroll when the base class detects the keyboard opening or
     * closing.
     */
    @Override
    protected void scrollToVisiable(int height) {

    }

    /**
     * 输入监听的缓存类*
     */
    private class EditChangedListener implements TextWatcher {
        /**
         * Holds the latest text from onTextChanged. afterTextChanged reads its length, which
         * equals the edited field's current length.
         */
        private CharSequence temp;
        private EditText et;

        EditChangedListener(EditText txt) {
            this.et = txt;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Maps the watched field's id to its flag. Any non-empty text, even a single space,
            // sets the flag, and clearing the field resets it. The commit state is then
            // recomputed.
            if (et.getId() == R.id.et_social_number) {
                isPhoneNumCorrect = temp.length() >= 1;
                showBtCommint();
            } else if (et.getId() == R.id.et_company) {
                isCompanyCorrect = temp.length() >= 1;
                showBtCommint();
            } else if (et.getId() == R.id.et_boss_name) {
                isBossNameCorrect = temp.length() >= 1;
                showBtCommint();
            } else if (et.getId() == R.id.et_boss_card_number) {
                isBossIDCorrect = temp.length() >= 1;
                showBtCommint();
            } else if (et.getId() == R.id.et_pwd_first) {
                isFirstPWCorrect = temp.length() >= 1;
                showBtCommint();
            } else if (et.getId() == R.id.et_pwd_second) {
                isSecondPWCorrect = temp.length() >= 1;
                showBtCommint();
            }

        }
    }

    /**
     * Enables commit only when all six flags are true. The enabled branch also sets the button
     * background, while the disabled branch leaves the background as it was.
     */
    private void showBtCommint() {
        if (isPhoneNumCorrect && isBossNameCorrect && isCompanyCorrect && isBossIDCorrect && isFirstPWCorrect && isSecondPWCorrect) {
            mCommitTv.setClickable(true);
            mCommitTv.setEnabled(true);
            mCommitTv.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mCommitTv.setClickable(false);
            mCommitTv.setEnabled(false);
        }
    }

    @Override
    public String getViewName() {
        return "BossRegisterFragment";
    }

    @Override
    public String getTitle() {
        return "注册";
    }


    /**
     * Called by the presenter after doLogin. Success logs two analytics events and toasts. Failure
     * toasts the server message, or the common error text when that message is empty.
     */
    @Override
    public void handleLogin(boolean success, String message) {
        hideProgressDialog();

        if (success) {
            LoginUtil.logEvent("all_register_success");
            LoginUtil.logEvent("boss_register_success");
            UIToolKit.getInstance().showToast(getActivity(), "注册成功");
        } else {
            if (!TextUtils.equals("", message))
                UIToolKit.getInstance().showToastShort(mContext, message);
            else {
                UIToolKit.getInstance().showToastShort(mContext, ResourcesUtil.getString(mContext, R.string.error_tip_common));
            }
        }
    }
}
