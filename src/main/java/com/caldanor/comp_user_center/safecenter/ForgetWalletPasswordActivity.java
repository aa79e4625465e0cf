/*
 * Runs the reset-wallet-password screen. When the intent lacks "forget" = true, it asks the
 * presenter for wallet info, which leads to a router jump or to finishing. When "forget" is true,
 * it checks mail binding and shows mail fragments in one container. Each fragment is added over
 * the last one, which is hidden, and fragmentStack with a parallel titleStack lets back step
 * through them and restore titles. Presenter results arrive through the AccountContent.View
 * callbacks and are handled here or forwarded to the fragment found by tag; many callbacks are
 * left empty. Binding a mail goes through CheckPwdActivity and then BindMailActivity via activity
 * results.
 */
package com.caldanor.comp_user_center.safecenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.checkpwd.CheckPwdActivity;
import com.caldanor.comp_user_center.safecenter.bindmail.activity.BindMailActivity;
import com.caldanor.comp_user_center.safecenter.main.fragment.BindMailStatusFragment;
import com.caldanor.comp_user_center.safecenter.main.fragment.InputMailVerifyCodeFragment;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.wallet.contract.AccountContent;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.VerifyBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;
import com.caldanor.icity.ib.wallet.presenter.AccountPresenter;

import java.util.Stack;

@Route(path = "/user/ForgetWalletPasswordActivity")
public class ForgetWalletPasswordActivity extends BaseActivity implements View.OnClickListener,
        AccountContent.View, BindMailStatusFragment.BindMailStatusEventListener,
        InputMailVerifyCodeFragment.VerifyCodeEventListener {
    /**
     * Request code used when starting BindMailActivity from onActivityResult.
     */
    public static final int REQUEST_CODE = 1000;
    private static final String TAG_SET_WALLET_PASSWORD = "set_wallet_password";
    private static final String TAG_INPUT_NEW_WALLET_PASSWORD = "input_new_wallet_password";
    /**
     * Tag of the BindMailStatusFragment. Later presenter results find that fragment by this tag,
     * so it must match the tag used when adding it.
     */
    private static final String TAG_BIND_MAIL_STATUS = "bind_mail_status";
    private static final String TAG_INPUT_MAIL_VERIFY_CODE = "input_mail_verify_code";
    /**
     * Request code for the CheckPwdActivity launch, checked in onActivityResult.
     */
    private static final int REQ_BIND_MAIL = 0x71;
    /**
     * fragmentStack and titleStack are pushed and popped together, so they always have equal size
     * and the top title belongs to the visible fragment.
     */
    private Stack<Fragment> fragmentStack;
    private Stack<String> titleStack;
    private TextView titleText;
    private AccountContent.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_find_wallet_password);
        // Both stacks must exist before the presenter calls back, because onCheckBindMail pushes
        // onto them.
        fragmentStack = new Stack<>();
        titleStack = new Stack<>();
        titleText = findViewById(R.id.tv_common_title);
        titleText.setText("重置钱包密码");
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        // The presenter gets this activity as its view and reports back through the On...
        // callbacks below.
        presenter = new AccountPresenter(this);
        Intent intent = getIntent();
        if (intent == null) {
            showProgressDialog();
            presenter.getUserWalletInfo();
        } else {
            // Only an explicit "forget" extra of true takes the mail path. A missing extra
            // defaults to false and takes the same wallet-info path as a null intent.
            boolean isForgetWalletPassword = intent.getBooleanExtra("forget", false);
            if (isForgetWalletPassword) {
                presenter.checkBindMail(1);
                showProgressDialog();
            } else {
                showProgressDialog();
                presenter.getUserWalletInfo();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) {
            //返回
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops only while a fragment would remain. The pop inside remove runs before peek inside
        // show, so show gets the new top. For example, [status, code] leaves status visible and
        // restores its title. With one fragment or none, the default back handling runs.
        if (fragmentStack.size() > 1) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragmentStack.pop())
                    .show(fragmentStack.peek())
                    .commit();
            titleStack.pop();
            titleText.setText(titleStack.peek());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the two stacks in step. Every fragment push goes through here.
     */
    private void addFragmentToStack(String title, Fragment fragment) {
        fragmentStack.push(fragment);
        titleStack.push(title);
    }

    /**
     * peek throws EmptyStackException on an empty stack, so callers need at least one fragment
     * already added.
     */
    private Fragment getPriviousFragment() {
        return fragmentStack.peek();
    }

    /**
     * Hides the current top, adds the new fragment to fram_container under tag, then records it
     * and updates the title. This requires a non-empty stack.
     */
    private void showNewFragment(Fragment fragment, String title, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(getPriviousFragment())
                .add(R.id.fram_container, fragment, tag)
                .commit();
        addFragmentToStack(title, fragment);
        titleText.setText(title);
    }

    /**
     * 修改密码结果
     *
     * @param isSuccess 是否修改密码成功
     * @param message   message
     */
    @Override
    public void onResetWalletPassword(boolean isSuccess, String message) {
        hideProgressDialog();
        // The message is toasted in both cases; only success closes the screen.
        IcityToast.getInstance().showToastShort(this, message);
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取用户钱包信息
     *
     * @param isReq     是否请求成功
     * @param isSuccess 请求结果  「true」成功；「false」失败
     * @param bean      WalletInfoBean
     */
    @Override
    public void onGetUserWalletInfo(boolean isReq,boolean isSuccess, WalletInfoBean bean) {

        hideProgressDialog();
        // If isReq is false, or bean is null, the screen simply finishes. Otherwise it routes to
        // the wallet phone check page and finishes. isSuccess is not read.
        if (isReq) {
            if (bean == null) {
                finish();
                return;
            }

            ARouter.getInstance().build("/wallet/WalletPsdPhoneCheckActivity").navigation();
            finish();
        } else {
            finish();
        }
    }

    /**
     * 设置支付密码返回信息
     *
     * @param result  设置是否成功  「true」成功；「false」失败
     * @param message 如果失败，返回失败提示
     */
    @Override
    public void onSetPasswordRes(boolean result, String message) {
        hideProgressDialog();
        // The message is toasted in both cases. Only success sets RESULT_OK for the caller and
        // closes the screen, so on failure the user stays here.
        if (result) {
            IcityToast.getInstance().showToastShort(this, message);

            setResult(RESULT_OK);
            finish();
        } else {
            IcityToast.getInstance().showToastShort(this, message);
        }
    }

    @Override
    public void onSetWalletPsdV1Result(boolean isSuccess, String message) {
        hideProgressDialog();
        // Same handling as onSetPasswordRes: toast the message, and on success return RESULT_OK
        // and finish.
        if (isSuccess) {
            IcityToast.getInstance().showToastShort(this, message);

            setResult(RESULT_OK);
            finish();
        } else {
            IcityToast.getInstance().showToastShort(this, message);
        }

    }

    /**
     * 验证邮箱状态返回信息
     *
     * @param requestType 请求类型
     * @param result      请求是否成功
     * @param hasBind     是否绑定邮箱
     * @param message     如果请求失败，返回失败信息
     */
    @Override
    public void onCheckBindMail(int requestType, boolean result, boolean hasBind, String message) {
        hideProgressDialog();
        // requestType 1 is the initial check sent from onCreate. A failed check finishes the
        // screen, and a successful one shows BindMailStatusFragment as the root or on top of the
        // stack.
        if (requestType == 1) {
            if (result) {
                BindMailStatusFragment fragment = BindMailStatusFragment.getInstance(hasBind, message);
                fragment.setPresenter(presenter);
                // An empty stack cannot be peeked, so the first fragment is added without hiding
                // anything.
                if (fragmentStack.size() > 0) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getPriviousFragment())
                            .add(R.id.fram_container, fragment, TAG_BIND_MAIL_STATUS)
                            .commit();
                    addFragmentToStack("重置钱包密码", fragment);
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fram_container, fragment, TAG_BIND_MAIL_STATUS)
                            .commit();
                    addFragmentToStack("重置钱包密码", fragment);
                }
                titleText.setText("重置钱包密码");
            } else {
                finish();
            }
        } else {
            // Any other request type is forwarded to the status fragment already added under
            // TAG_BIND_MAIL_STATUS. If that fragment is absent, the result is dropped.
            BindMailStatusFragment fragment = (BindMailStatusFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIND_MAIL_STATUS);
            if (fragment != null) {
                fragment.onCheckBindMail(result, hasBind, message);
            }
        }
    }

    /**
     * 发送邮箱验证码
     *
     * @param result  是否成功
     * @param message 如果失败，返回错误信息
     */
    @Override
    public void onSendMailRes(boolean result, String message) {
        // The send result goes to the status fragment by tag and is ignored when that fragment is
        // not present.
        BindMailStatusFragment fragment = (BindMailStatusFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIND_MAIL_STATUS);
        if (fragment != null) {
            fragment.onSendMailRes(result, message);
        }
    }

    /**
     * 检查邮箱验证码
     *
     * @param result            邮箱验证码是否正确
     * @param verifyCodeMessage 邮箱验证码信息
     * @param cmMark            cmMark
     */
    @Override
    public void onCheckMailCode(boolean result, String verifyCodeMessage, String cmMark) {

    }

    /**
     * 获取支付宝信息
     *
     * @param isSuccess   是否获取成功   「true」成功；「false」失败
     * @param alipayInfo  支付宝信息
     * @param errorString 如果失败，返回错误提示
     */
    @Override
    public void onGetAliPayInfo(boolean isSuccess, AlipayInfo alipayInfo, String errorString) {

    }

    /**
     * 获取支付宝状态
     *
     * @param result      是否获取成功 「true」成功；「false」失败
     * @param hasAuth     是否授权
     * @param hasBindName 是否绑定用户名
     */
    @Override
    public void onGetAliPayStatus(boolean result, boolean hasAuth, boolean hasBindName) {

    }

    /**
     * 通过授权码获取用户信息
     *
     * @param result     「true」成功；「false」失败
     * @param authResult 返回用户信息
     */
    @Override
    public void onAuthResult(boolean result, AuthResult authResult) {

    }

    /**
     * This and the other empty overrides exist only to satisfy AccountContent.View, so presenter
     * calls to them change nothing on this screen.
     */
    @Override
    public void onBindWechat(boolean b, String errorMsg) {

    }

    @Override
    public void handNewPhoneVerifyCallback(boolean result, String errorInfo) {

    }

    /**
     * 同步删除支付用户信息
     *
     * @param isSuccess 是否删除成功
     */
    @Override
    public void onUnBindWechat(boolean isSuccess) {

    }

    /**
     * 删除支付用户返回信息
     *
     * @param isSuccess 在成功或者失败提示时，都需要删除用户信息   「true」成功；「false」失败
     * @param message   如果失败，返回错误提示
     */
    @Override
    public void onUnbindAlipay(boolean isSuccess, String message) {

    }

    /**
     * 保存支付宝授权后用户信息返回信息
     *
     * @param isSuccess  是否获取成功   「true」成功；「false」失败
     * @param walletInfo WalletInfoBean
     * @param errorStr   如果失败，返回错误提示
     */
    @Override
    public void onSaveAlipayInfo(boolean isSuccess, WalletInfoBean walletInfo, String errorStr) {

    }

    /**
     * 同步更新支付用户信息
     *
     * @param isSuccess 是否更新成功
     */
    @Override
    public void onUpdateWechat(boolean isSuccess) {
    }


    /**
     * Left empty; this screen shows progress through showProgressDialog and hideProgressDialog
     * instead.
     */
    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onBindAlipay(boolean isSuccess, String message) {

    }

    @Override
    public void onGetEmail(boolean isSuccess, String email) {

    }

    @Override
    public void sendVerifyCode(boolean isSuccess, String message) {

    }

    @Override
    public void setSecurity(boolean isSuccess, String data) {

    }

    @Override
    public void hasEmailOrAuth(int type) {

    }

    @Override
    public void getSecurity(boolean isSuccess, String code, String verifyCodeMessage, String data) {

    }

    @Override
    public void handleVerifyPwd(boolean isSuccess, String data) {

    }

    @Override
    public void settedSecret2(boolean isSuccess, String message) {

    }

    @Override
    public void showPersonalDataOfUser(boolean isSuccess, UserPersonalBean userPersonalBean) {

    }

    /**
     * Matches the title set in onCreate and used for every pushed fragment.
     */
    @Override
    public String getTitleName() {
        return "重置钱包密码";
    }

    /**
     * 显示修改绑定邮箱界面
     */
    @Override
    public void onBindMailClick() {
        // Starts CheckPwdActivity for a result under REQ_BIND_MAIL, and onActivityResult continues
        // the binding from there.
        Intent intent = new Intent();
        intent.setClass(this, CheckPwdActivity.class);
        intent.putExtra("title", getString(R.string.user_center_bind_mail));
        intent.putExtra("type", "type_pwd_4_email");
        intent.putExtra("is_fingerprint_used", false);
        startActivityForResult(intent, REQ_BIND_MAIL);
    }


    @Override
    public void handleVerifyStatus(boolean success, VerifyBean bean) {

    }

    @Override
    public Context getContext() {
        // The activity itself serves as the view's context for the presenter.
        return this;
    }

    /**
     * 邮箱验证码已经发送
     */
    @Override
    public void onSendMailVerifyCodeSuccess() {
        // The presenter is passed on before the fragment is pushed. showNewFragment hides the
        // status fragment, so back returns to it.
        InputMailVerifyCodeFragment fragment = InputMailVerifyCodeFragment.getInstance();
        fragment.setPresenter(presenter);
        showNewFragment(fragment, "重置钱包密码", TAG_INPUT_MAIL_VERIFY_CODE);
    }

    @Override
    public void onCheckCodeSuccess() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 112 for REQ_BIND_MAIL continues to BindMailActivity, carrying the
        // returned emailInfo bundle. data must be non-null in that case, or getBundleExtra throws.
        if (resultCode == 112 && requestCode == REQ_BIND_MAIL) {
            //绑定邮箱
            Intent intent = new Intent();
            intent.setClass(this, BindMailActivity.class);
            intent.putExtra("emailInfo", data.getBundleExtra("emailInfo"));

            startActivityForResult(intent, REQUEST_CODE);
        }
        // super runs for every result, so fragments and the base class still receive it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
