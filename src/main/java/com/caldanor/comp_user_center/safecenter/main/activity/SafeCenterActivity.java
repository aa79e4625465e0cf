/*
 * Runs the account security centre as one activity that stacks fragments in a single container:
 * the security overview, wallet password setup and reset, phone number change, mail verification
 * code, safety settings and fingerprint settings. It is the view for an AccountPresenter, and each
 * presenter callback is forwarded to the fragment that needs it, through a stored field, a
 * listener field or a lookup by fragment tag. fragmentStack and titleStack are always pushed and
 * popped together, so back navigation removes the top fragment, shows the one below and restores
 * its title. Some steps run in other activities (password check, mail binding, face verification),
 * and onActivityResult then chooses by request and result code which fragment to push next.
 */
package com.caldanor.comp_user_center.safecenter.main.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.checkpwd.CheckPwdActivity;
import com.caldanor.comp_user_center.safecenter.ChangeMainEventListener;
import com.caldanor.comp_user_center.safecenter.bindmail.activity.BindMailActivity;
import com.caldanor.comp_user_center.safecenter.changephone.ChangePhoneFragment;
import com.caldanor.comp_user_center.safecenter.changephone.ChangePhoneNextFragment;
import com.caldanor.comp_user_center.safecenter.main.fragment.BindMailStatusFragment;
import com.caldanor.comp_user_center.safecenter.main.fragment.InputMailVerifyCodeFragment;
import com.caldanor.comp_user_center.safecenter.main.fragment.SafeCenterFragment;
import com.caldanor.comp_user_center.safecenter.safesetting.FingerprintSettingFragment;
import com.caldanor.comp_user_center.safecenter.safesetting.SafeSettingFragment;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.wallet.SetWalletPasswordFragment;
import com.caldanor.icity.ib.wallet.contract.AccountContent;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.VerifyBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;
import com.caldanor.icity.ib.wallet.presenter.AccountPresenter;

import java.util.Stack;

/**
 * Acts as the click listener for the title bar and the notice popup, as the presenter's view, and
 * as the callback target of every fragment it hosts, so all of them report back to this one
 * object.
 */
@Route(path = "/user/SafeCenterActivity")
public class SafeCenterActivity extends BaseActivity implements View.OnClickListener, AccountContent.View, SafeCenterFragment.SafeCenterFragmentEventListener, ChangePhoneFragment.IChangePhoneListener, ChangePhoneNextFragment.IChangeNextListener, BindMailStatusFragment.BindMailStatusEventListener, InputMailVerifyCodeFragment.VerifyCodeEventListener, FingerprintAuthDialogFragment.FingerprintAuthCallback {

    private static final String TAG = "SafeCenterActivity";
    /**
     * Request codes that onActivityResult matches on; REQ_BIND_MAIL and REQ_SAFE_SETTING both
     * start CheckPwdActivity, so the request code alone tells which flow continues after the
     * password check.
     */
    private static final int REQ_BIND_MAIL = 113;
    private static final int REQ_SAFE_SETTING = 114;
    private static final int REQ_FINGER_PRINT = 115;
    private static final int REQ_SETTED_SECRET = 116;

    /**
     * Fragment tags used with findFragmentByTag, so presenter callbacks can reach fragments that
     * are not kept in a field.
     */
    private static final String TAG_BIND_MAIL_STATUS = "bind_mail_status";
    private static final String TAG_INPUT_NEW_WALLET_PASSWORD = "input_new_wallet_password";
    private static final String TAG_INPUT_MAIL_VERIFY_CODE = "input_mail_verify_code";
    private static final String TAG_FINGERPRINT_SETTING = "fingerprint_setting";
    private static final String TAG_SET_WALLET_PASSWORD = "set_wallet_password";

    /**
     * The top entry is the visible fragment, and the entry at the same depth in titleStack holds
     * its title; addFragmentToStack and the pops keep both stacks the same size.
     */
    private Stack<Fragment> fragmentStack;
    private Stack<String> titleStack;
    private TextView titleText;
    /**
     * Handed to the fragments through setPresenter or setPresent, so they send their own requests
     * while results come back through this activity.
     */
    public AccountPresenter presenter;
    private SafeCenterFragment mSafeCenterFragment;
    private WalletInfoBean walletInfoBean;
    private BasePopupWindow mNoticePopup;
    /**
     * Shared by the face verification route and the BindMailActivity launch from the notice popup;
     * RESULT_OK for this code marks the safety settings fragment as having an email.
     */
    public static final int REQUEST_CODE = 1000;

    //变更手机号使用参数
    private ChangeMainEventListener.ChangeListener changeListener;
    /**
     * Each listener field is set only when its fragment is created, and the matching presenter
     * callbacks are forwarded through it.
     */
    private ChangeMainEventListener.ChangeNextListener changeNextListener;
    //启动安全设置页面使用
    private ChangeMainEventListener.SafeSettingListener safeSettingListener;
    //指纹设置界面
    private ChangeMainEventListener.FingerprintSettingListener fingerprintSettingListener;

    /**
     * Read in initIntent; when true the activity opens directly on the phone change screen and
     * never requests wallet info, so the overview fragment is not added.
     */
    private boolean changePhone;//标记变更手机号

    /**
     * 是否是从钱包进来
     */
    private boolean isFromWallet = false;

    /**
     * When true, the activity opens on wallet password setup, and a successful set finishes it
     * with RESULT_OK.
     */
    public static final String KEY_IS_FROM_WALLET = "is_from_wallet";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of these password screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_safe_center);

        fragmentStack = new Stack<>();
        titleStack = new Stack<>();

        // Container fragments restored by the system are not tracked in the stacks and have no
        // presenter, so they are dropped and the flow starts again from the beginning.
        if (savedInstanceState != null) {
            FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored != null && restored.getId() == R.id.fram_container) {
                    restoredTransaction.remove(restored);
                }
            }
            restoredTransaction.commitNow();
        }

        titleText = findViewById(R.id.tv_common_title);
        titleText.setText(getString(R.string.user_center_safecenter_title));
        findViewById(R.id.iv_common_back).setOnClickListener(this);

        isFromWallet = getIntent().getBooleanExtra(KEY_IS_FROM_WALLET, false);
        LogProxy.i(TAG, "onCreate: " + isFromWallet);

        // The dialog is hidden in onGetUserWalletInfo, or right away by initIntent when the phone
        // change flow skips the wallet request.
        showProgressDialog();
        presenter = new AccountPresenter(this);

        // Must run after the presenter exists, because it gives the presenter to
        // ChangePhoneFragment, and before the changePhone check below that reads the flag it sets.
        initIntent();

        if (!changePhone) {
            presenter.getUserWalletInfo();
        }

        // The setup fragment becomes the only stack entry, because onGetUserWalletInfo adds no
        // overview when isFromWallet is set; back therefore leaves the activity.
        if (isFromWallet) {
            SetWalletPasswordFragment setWalletPasswordFragment = (SetWalletPasswordFragment) SetWalletPasswordFragment.getInstance(false, false);
            setWalletPasswordFragment.setPresenter(presenter);
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, setWalletPasswordFragment, TAG_SET_WALLET_PASSWORD).commit();
            addFragmentToStack("设置钱包密码", setWalletPasswordFragment);
            titleText.setText("设置钱包密码");
        }
    }

    /**
     * 处理传入的changePhone参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        // With no intent, changePhone stays false and the normal overview flow runs.
        if (null == intent) {
            return;
        }
        changePhone = intent.getBooleanExtra("changePhone", false);
        LogProxy.d(TAG, "initIntent: " + changePhone);
        if (changePhone) {
            hideProgressDialog();
            ChangePhoneFragment changePhoneFragment = new ChangePhoneFragment();
            changePhoneFragment.setPresent(presenter);
            changeListener = changePhoneFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, changePhoneFragment, "changePhone").commit();
            addFragmentToStack("修改手机号码", changePhoneFragment);
            titleText.setText("修改手机号码");
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.user_center_safecenter_title);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_common_back) {
            onBackPressed();
        } else if (id == R.id.btn_close) {
            if (mNoticePopup != null) {
                mNoticePopup.dismiss();
            }
        } else if (id == R.id.tv_commit) {
            if (null != mNoticePopup) {
                mNoticePopup.dismiss();
            }
            // The face verification screen is reached by route path, and its result comes back
            // under REQUEST_CODE.
            ARouter.getInstance().build("/direct/FaceAccountVerifyActivity").navigation(this, REQUEST_CODE);
        } else if (view.getId() == R.id.bind_email) {
            if (null != mNoticePopup) {
                mNoticePopup.dismiss();
            }
            Intent intent = new Intent(SafeCenterActivity.this, BindMailActivity.class);
            Bundle bundle = new Bundle();
            // Sends the emailInfo bundle under the same extra key that CheckPwdActivity returns,
            // with isBinding set to "0".
            bundle.putString("isBinding", "0");
            intent.putExtra("emailInfo", bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentStack.size() > 1) {
            getSupportFragmentManager().beginTransaction().remove(fragmentStack.pop()).show(fragmentStack.peek()).commit();
            titleStack.pop();
            titleText.setText(titleStack.peek());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckBindMail(int status, boolean bindMail, boolean getPassword, String email) {

    }

    @Override
    public void hasEmailOrAuth(int status) {
        showNotice();
    }

    /**
     * 显示通知弹窗
     */
    private void showNotice() {
        // The popup is built once and reused; later calls reapply the backdrop, input mode and
        // dark mode before showing it again.
        if (mNoticePopup == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.user_center_layout_popup_notice, null);

            // Full screen width and full height, with a dimmed backdrop drawn by the colour
            // drawable.
            mNoticePopup = new BasePopupWindow(dialogView, DeviceUtil.getDeviceScreenWidth(this), ViewGroup.LayoutParams.MATCH_PARENT);
            ColorDrawable colorDrawable = new ColorDrawable(0xB0000000);
            mNoticePopup.setBackgroundDrawable(colorDrawable);

            dialogView.findViewById(R.id.btn_close).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_commit).setOnClickListener(this);
            dialogView.findViewById(R.id.bind_email).setOnClickListener(this);

            mNoticePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mNoticePopup.setDark(mNoticePopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mNoticePopup.showAtLocation((View) findViewById(R.id.safe_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // Only the reuse path sets outside touch and focus here, so a reshown popup can be
            // dismissed by a tap outside it.
            mNoticePopup.setOutsideTouchable(true);
            mNoticePopup.setFocusable(true);

            ColorDrawable colorDrawable = new ColorDrawable(0xB0000000);
            mNoticePopup.setBackgroundDrawable(colorDrawable);
            mNoticePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mNoticePopup.setDark(mNoticePopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mNoticePopup.showAtLocation((View) findViewById(R.id.safe_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            mNoticePopup.update();
        }
    }


    /**
     * Callers run the fragment transaction themselves; this only keeps the two stacks aligned.
     */
    private void addFragmentToStack(String title, Fragment fragment) {
        fragmentStack.push(fragment);
        titleStack.push(title);
    }

    /**
     * Returns the top, visible fragment; Stack.peek throws EmptyStackException when the stack is
     * empty.
     */
    private Fragment getPriviousFragment() {
        return fragmentStack.peek();
    }

    @Override
    public void onGetUserWalletInfo(boolean success, boolean hasData, WalletInfoBean walletInfoBean) {
        if (success) {
            this.walletInfoBean = walletInfoBean;
        }

        hideProgressDialog();

        if (!isFromWallet) {
            mSafeCenterFragment = (SafeCenterFragment) SafeCenterFragment.getInstance(walletInfoBean);
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, mSafeCenterFragment).commit();
            addFragmentToStack("安全中心", mSafeCenterFragment);
        }
    }

    @Override
    public void onSetPasswordRes(boolean success, String msg) {
        LogProxy.d(TAG, "onSetPasswordRes() called with: isSuccess = [" + success + "], message = [" + msg + "]" + isFromWallet);
        hideProgressDialog();
        if (success) {
            UIToolKit.getInstance().showToastShort(this, msg);
            if (null != mSafeCenterFragment) {
                mSafeCenterFragment.setTitle(getString(R.string.user_center_setted));
            }
            if (isFromWallet) {
                setResult(RESULT_OK);
                finish();
                return;
            } else {
                if (null != this.walletInfoBean) {
                    this.walletInfoBean.hasWalletPassword = 1;
                }
            }
            onBackPressed();
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        hideProgressDialog();
    }

    @Override
    public void onAuthResult(boolean success, AuthResult authResult) {

    }

    @Override
    public void onSetWalletPassword(boolean success) {
        gotoNewWalletPsdSetPage();
    }

    private void gotoNewWalletPsdSetPage() {
        //钱包密码设置，重置密码
        ARouter.getInstance().build("/wallet/WalletPsdPhoneCheckActivity")
                .navigation(this, 160);
    }


    @Override
    public void onSendMailRes(boolean success, String msg) {
        BindMailStatusFragment bindMailStatusFragment = (BindMailStatusFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIND_MAIL_STATUS);
        if (null != bindMailStatusFragment) {
            bindMailStatusFragment.onSendMailRes(success, msg);
        }
    }

    @Override
    public void onCheckMailCode(boolean success, String msg,String email) {
        InputMailVerifyCodeFragment fragment = (InputMailVerifyCodeFragment) getSupportFragmentManager().findFragmentByTag(TAG_INPUT_MAIL_VERIFY_CODE);
    }

    @Override
    public void onResetWalletPassword(boolean success, String msg) {
        SetWalletPasswordFragment fragment = (SetWalletPasswordFragment) getSupportFragmentManager().findFragmentByTag(TAG_INPUT_NEW_WALLET_PASSWORD);
        if (null != fragment) {
            fragment.onResetWalletPassword(success, msg);
        }
    }

    @Override
    public void onGetAliPayStatus(boolean success, boolean isBinding, boolean msg$set) {
        // This and the callbacks below forward to the overview fragment only when it exists;
        // several of them hide the progress dialog only inside that check.
        if (null != mSafeCenterFragment) {
            mSafeCenterFragment.onGetAliPayStatus(success, isBinding, msg$set);
        }
    }

    @Override
    public void onGetAliPayInfo(boolean success, AlipayInfo data, String msg) {

    }

    @Override
    public void onSaveAlipayInfo(boolean success, WalletInfoBean data, String msg) {

    }

    @Override
    public void onUnbindAlipay(boolean success, String msg) {
        hideProgressDialog();
        if (null != mSafeCenterFragment) {
            mSafeCenterFragment.onUnbindAlipay(success, msg);
        }
    }

    @Override
    public void settedSecret2(boolean success, String msg) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.settedSecret2(success, msg);
        }
    }

    @Override
    public void onBindWechat(boolean success, String msg) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.onBindWechat(success, msg);
        }
    }

    @Override
    public void onBindAlipay(boolean success, String msg) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.onBindAlipay(success, msg);
        }
    }

    @Override
    public void onUnBindWechat(boolean success) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.onUnBindWechat(success);
        }
    }

    @Override
    public void onGetEmail(boolean success, String email) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.onGetEmail(success, email);
        }
    }

    @Override
    public void onSetWalletPsdV1Result(boolean success, String msg) {
        SetWalletPasswordFragment fragment = (SetWalletPasswordFragment) getSupportFragmentManager()
                .findFragmentByTag(isFromWallet ? TAG_SET_WALLET_PASSWORD : TAG_INPUT_NEW_WALLET_PASSWORD);
        if (null != fragment) {
            fragment.onResetWalletPassword(success, msg);
        }
        if (success && isFromWallet) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showPersonalDataOfUser(boolean success, UserPersonalBean bean) {
        if (null != mSafeCenterFragment) {
            mSafeCenterFragment.showPersonalDataOfUser(success, bean);
        }
    }

    @Override
    public void onUpdateWechat(boolean success) {
        if (null != mSafeCenterFragment) {
            hideProgressDialog();
            mSafeCenterFragment.onUpdateWechat(success);
        }
    }

    @Override
    public void onResetPhoneSuccess() {
        getSupportFragmentManager().beginTransaction().hide(getPriviousFragment()).commit();
        while (fragmentStack.size() != 1) {
            fragmentStack.pop();
            titleStack.pop();
        }

        getSupportFragmentManager().beginTransaction().show(fragmentStack.peek()).commit();
        titleText.setText(titleStack.peek());
    }

    @Override
    public void onCheckCodeSuccess() {
        // The second flag differs from the one onCreate passes, and the new fragment is tagged so
        // the reset callbacks can find it.
        SetWalletPasswordFragment setWalletPasswordFragment = (SetWalletPasswordFragment) SetWalletPasswordFragment.getInstance(false, true);
        setWalletPasswordFragment.setPresenter(presenter);
        showNewFragment(setWalletPasswordFragment, "重置钱包密码", TAG_INPUT_NEW_WALLET_PASSWORD);
    }

    private void showNewFragment(Fragment fragment, String title, String fragTag) {
        // Hides the current top and adds the new fragment in one transaction;
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved,
        // which matters when this runs from onActivityResult. Earlier fragments stay attached and
        // hidden.
        getSupportFragmentManager().beginTransaction().hide(getPriviousFragment()).add(R.id.fram_container, fragment, fragTag).commitAllowingStateLoss();
        addFragmentToStack(title, fragment);
        titleText.setText(title);
    }

    @Override
    public void handNewPhoneVerifyCallback(boolean success, String msg) {
        // changeNextListener is set in onGetPwdCallback when the second phone change fragment is
        // pushed.
        changeNextListener.onGetNewPhoneCallback(success, msg);
    }

    @Override
    public void onFingerprintSetting(boolean isLogin) {
        // onActivityResult builds the same fragment with a different non-login title.
        String title = isLogin ? "指纹登录" : "指纹解锁";
        FingerprintSettingFragment fingerprintSettingFragment = FingerprintSettingFragment.getInstance(isLogin);
        fingerprintSettingListener = fingerprintSettingFragment;
        showNewFragment(fingerprintSettingFragment, title, TAG_FINGERPRINT_SETTING);

    }

    @Override
    public boolean getWalletIsHavePwd() {
        // True only when wallet info has loaded and hasWalletPassword is exactly 1; a null bean
        // from a failed or pending load gives false.
        if (null != walletInfoBean && walletInfoBean.hasWalletPassword == 1) {
            return true;
        }
        return false;
    }

    /**
     * 变更手机号：密码校验结果回调
     */
    @Override
    public void handleVerifyPwd(boolean success, String msg) {
        if (null != changeListener) {
            changeListener.onGetPwdCallback(success, msg);
        }
    }

    @Override
    public void handleVerifyStatus(boolean success, VerifyBean bean) {

    }

    /**
     * 修改手机号码
     */
    @Override
    public void onChangePhoneClick() {
        ChangePhoneFragment changePhoneFragment = new ChangePhoneFragment();
        changePhoneFragment.setPresent(presenter);
        changeListener = changePhoneFragment;
        showNewFragment(changePhoneFragment, "修改手机号码", "changePhone");
    }

    @Override
    public void onBindMailClick() {
        // Runs the password check first; result code 112 with an emailInfo bundle then opens
        // BindMailActivity in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, CheckPwdActivity.class);
        intent.putExtra("title", getString(R.string.user_center_bind_mail));
        intent.putExtra("type", "type_pwd_4_email");
        intent.putExtra("is_fingerprint_used", false);
        startActivityForResult(intent, REQ_BIND_MAIL);
    }

    @Override
    public void onSendMailVerifyCodeSuccess() {
        InputMailVerifyCodeFragment inputMailVerifyCodeFragment = InputMailVerifyCodeFragment.getInstance();
        inputMailVerifyCodeFragment.setPresenter(presenter);
        showNewFragment(inputMailVerifyCodeFragment, "重置钱包密码", TAG_INPUT_MAIL_VERIFY_CODE);
    }

    @Override
    public void onSafeSetting() {
        // Same password check as onBindMailClick, but REQ_SAFE_SETTING makes onActivityResult push
        // the safety settings fragment instead.
        Intent intent = new Intent();
        intent.setClass(this, CheckPwdActivity.class);
        intent.putExtra("title", getString(R.string.user_center_modify_safe_setting));
        intent.putExtra("type", "type_pwd_4_email");
        intent.putExtra("is_fingerprint_used", false);
        startActivityForResult(intent, REQ_SAFE_SETTING);
    }

    @Override
    public void getSecurity(boolean success, String email, String mobile, String secret) {
        // getSecurity and setSecurity go through safeSettingListener, which is set when
        // onActivityResult creates SafeSettingFragment.
        safeSettingListener.onGetSafeSetting(success, email, mobile, secret);
    }

    @Override
    public void setSecurity(boolean success, String msg) {
        safeSettingListener.onSetSafeSetting(success, msg);
    }

    @Override
    public void sendVerifyCode(boolean success, String msg) {
        changeNextListener.onGetVerifyCodeCallback(success, msg);
    }

    @Override
    public void onGetPwdCallback() {
        // The phone change password step has passed; the next fragment is stored as
        // changeNextListener so sendVerifyCode and handNewPhoneVerifyCallback reach it.
        ChangePhoneNextFragment changePhoneNextFragment = new ChangePhoneNextFragment();
        changePhoneNextFragment.setPresent(presenter);
        changeNextListener = changePhoneNextFragment;
        showNewFragment(changePhoneNextFragment, "修改手机号码", "ChangePhoneNext");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 160 comes from the wallet password reset page; it is forwarded to the overview
        // fragment and returns without calling super.
        if (requestCode == 160) {
            mSafeCenterFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Intent intent = new Intent();

        // data is read only in branches that match a specific result code as well as the request
        // code.
        if (requestCode == REQ_BIND_MAIL && resultCode == 112) {
            intent.setClass(this, BindMailActivity.class);
            intent.putExtra("emailInfo", data.getBundleExtra("emailInfo"));
            startActivity(intent);
        } else if (requestCode == REQ_SAFE_SETTING && resultCode == 112) {
            Bundle bundle = data.getBundleExtra("emailInfo");

            // A missing bundle leaves emailEmpty false, so the fragment gets true. Example: not
            // authenticated with email "" gives false || false = false; authenticated gives true
            // whatever the email.
            boolean isAuth = SpHelper.getInstance().getUserInfoBean().isAuthenticate();
            boolean emailEmpty = false;
            if (bundle != null) {
                String email = bundle.getString("email", "");
                emailEmpty = TextUtils.isEmpty(email);
            }
            SafeSettingFragment safeSettingFragment = SafeSettingFragment.getInstance(isAuth || !emailEmpty);
            safeSettingFragment.setPresent(presenter);
            safeSettingListener = safeSettingFragment;
            showNewFragment(safeSettingFragment, "安全设置", "safeCenter");
        } else if (requestCode == REQ_FINGER_PRINT && resultCode == 111) {
            boolean isLogin = data.getBooleanExtra("login", false);
            String title = isLogin ? "指纹登录" : "指纹验证";
            FingerprintSettingFragment fingerprintSettingFragment = FingerprintSettingFragment.getInstance(isLogin);
            fingerprintSettingListener = fingerprintSettingFragment;
            showNewFragment(fingerprintSettingFragment, title, TAG_FINGERPRINT_SETTING);
        } else if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Looks up the safety settings fragment by the tag showNewFragment gave it, and
                // does nothing when it is not attached.
                SafeSettingFragment fragment = (SafeSettingFragment) getSupportFragmentManager().findFragmentByTag("safeCenter");
                if (null != fragment) {
                    fragment.setHasEmail(true);
                }
            }
        } else if (requestCode == 1100) {
            // Request codes 1100 and 1099 both close the activity on RESULT_OK.
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1099) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

        // Every branch except the 160 one reaches super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthCallback(boolean success, String msg) {
        // Only success is forwarded, to the fingerprint settings fragment stored when it was
        // pushed; a failure is ignored here.
        if (success) {
            fingerprintSettingListener.onAuthSuccess();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
