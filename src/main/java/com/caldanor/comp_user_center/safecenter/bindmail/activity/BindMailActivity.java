/*
 * Runs the bind-mail screen as a stack of step fragments inside R.id.fram_container. It reads an
 * "emailInfo" bundle from the launching intent and keeps the mode and the email addresses in
 * fields. The step fragments report back through the listener interfaces this class implements,
 * and the presenter reports back through handleSendMail. Each callback adds a new fragment on top
 * and hides the one below it. initIntent must run before startFragment, because startFragment
 * switches on the isBinding value that initIntent sets. The back key returns RESULT_OK only after
 * a "binding" send has succeeded.
 */
package com.caldanor.comp_user_center.safecenter.bindmail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.bindmail.MailBindMainListener;
import com.caldanor.comp_user_center.safecenter.bindmail.contract.BindMailContract;
import com.caldanor.comp_user_center.safecenter.bindmail.fragment.MailBindedFragment;
import com.caldanor.comp_user_center.safecenter.bindmail.fragment.MailModifyFragment;
import com.caldanor.comp_user_center.safecenter.bindmail.fragment.MailTypeinFragment;
import com.caldanor.comp_user_center.safecenter.bindmail.fragment.MailVerifyingFragment;
import com.caldanor.comp_user_center.safecenter.bindmail.presenter.BindMailPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.UIToolKit;

import java.util.Stack;

public class BindMailActivity extends BaseActivity implements View.OnClickListener, BindMailContract.View,
        MailBindedFragment.IOnModifyClickedListener, MailTypeinFragment.IMailSendedListener, MailModifyFragment.IMailResetedListener, MailVerifyingFragment.IOnChangeMailClick {

    TextView titleText;
    private BindMailContract.Presenter mPresenter;
    /**
     * Holds every fragment shown, in the order shown; its top is the visible one, which
     * showNewFragment hides when the next one is added.
     */
    private Stack<Fragment> fragmentStack;

    /**
     * Assigned only in onModifyClicked; handleSendMail reads it on the "resetBinding" path when
     * isReset is false.
     */
    private MailBindMainListener.MailModifyListener mailModifyListener;
    private MailBindMainListener.MailNoBindListener mailNoBindListener;

    /**
     * Mode code from the intent: "0" unbound, "1" verifying, "2" bound, "3" reset. It stays ""
     * when the bundle is missing, and then startFragment shows no fragment.
     */
    private String isBinding = "";

    private String title = "绑定邮箱";

    // 是否修改邮箱
    private boolean isReset = false;

    /**
     * Set only after a successful "binding" send; onBackPressed turns it into the activity result.
     */
    private boolean success = false;


    /**
     * 原始邮箱(获取验证码成功后邮箱)
     */
    private String originalEmail = "";

    /**
     * 原始邮箱(修改邮箱,原始邮箱)
     */
    private String realOriginalEmail = "";

    /**
     * 新邮箱地址
     */
    private String newEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout_safe_center);

        // Must exist before startFragment runs, because showNewFragment reads its size.
        fragmentStack = new Stack<>();

        titleText = findViewById(R.id.tv_common_title);
        titleText.setText(title);

        findViewById(R.id.iv_common_back).setOnClickListener(this);
        mPresenter = new BindMailPresenter(this);

        initIntent(getIntent());
        if (savedInstanceState == null) {
            startFragment();
        } else {
            restoreFragments(savedInstanceState);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isReset", isReset);
        outState.putBoolean("success", success);
        outState.putString("originalEmail", originalEmail);
        outState.putString("realOriginalEmail", realOriginalEmail);
        outState.putString("newEmail", newEmail);
    }

    /**
     * Takes back the fragments the fragment manager restored, in the order they were added.
     */
    private void restoreFragments(Bundle state) {
        isReset = state.getBoolean("isReset", isReset);
        success = state.getBoolean("success", success);
        originalEmail = state.getString("originalEmail", originalEmail);
        realOriginalEmail = state.getString("realOriginalEmail", realOriginalEmail);
        newEmail = state.getString("newEmail", newEmail);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() != R.id.fram_container) {
                continue;
            }
            if (fragment instanceof MailTypeinFragment) {
                ((MailTypeinFragment) fragment).setPresenter(mPresenter);
                mailNoBindListener = (MailTypeinFragment) fragment;
            } else if (fragment instanceof MailModifyFragment) {
                ((MailModifyFragment) fragment).setPresenter(mPresenter);
                mailModifyListener = (MailModifyFragment) fragment;
            }
            addFragmentToStack(fragment);
        }
    }

    private void initIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("emailInfo");
        if (bundle == null) {
            return;
        }
        // A missing key gives "", which falls to the default branch of both switches.
        isBinding = bundle.getString("isBinding", "");

        switch (isBinding) {
            case "1":// 邮箱未绑定,验证绑定
                originalEmail = bundle.getString("email", "");
                break;
            case "2":// 邮箱已绑定
                // Chained assignment: for a bound mailbox, the current address and the original
                // address both start as the passed email.
                realOriginalEmail = originalEmail = bundle.getString("email", "");

                break;
            case "3":// 重置邮箱,验证邮箱
                isReset = true;
                // Reset mode also keeps the pending new address, so that startModifyingFragment
                // can pass both addresses.
                realOriginalEmail = originalEmail = bundle.getString("email", "");
                newEmail = bundle.getString("new_mail", "");
                break;
            case "0":
            default:
                break;
        }

    }

    private void startFragment() {

        // Example: isBinding "3" shows a MailVerifyingFragment with isVerifying false and isReset
        // true, carrying realOriginalEmail and newEmail.
        switch (isBinding) {
            case "0": // 邮箱未绑定
                startNoBindFragment(false);
                break;
            case "1": // 邮箱绑定中
                startVerifyingFragment();
                break;
            case "2": // 邮箱绑定成功
                startBindedFragment();
                break;
            case "3": // 修改邮箱
                // 验证原邮箱
                startModifyingFragment(false, true);
                break;
            default:
                break;
        }
    }


    /**
     * 启动MailTypeinFragment界面
     */
    public void startNoBindFragment(boolean isReset) {
        MailTypeinFragment fragment = new MailTypeinFragment();

        // Only the reset path sets "resetBinding"; a first-time bind gives the fragment no
        // arguments.
        if (isReset) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("resetBinding", true);
            fragment.setArguments(bundle);
        }

        fragment.setPresenter(mPresenter);
        mailNoBindListener = fragment;
        showNewFragment(fragment);
    }

    /**
     * 启动MailVerifyingFragment界面
     */
    public void startVerifyingFragment() {
        MailVerifyingFragment fragment = new MailVerifyingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isVerifying", true);
        bundle.putString("email", originalEmail);
        fragment.setArguments(bundle);
        showNewFragment(fragment);
    }

    /**
     * 启动MailBindedFragment界面
     */
    public void startBindedFragment() {
        MailBindedFragment fragment = new MailBindedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bindedEmail", originalEmail);
        fragment.setArguments(bundle);
        showNewFragment(fragment);
    }

    /**
     * 启动MailVerifyingFragment界面(修改邮箱)
     */
    public void startModifyingFragment(boolean oldEmail, boolean isReset) {
        MailVerifyingFragment fragment = new MailVerifyingFragment();
        Bundle bundle = new Bundle();
        // The oldEmail parameter is stored under "isVerifying"; every call in this class passes
        // false for it.
        bundle.putBoolean("isReset", isReset);
        bundle.putBoolean("isVerifying", oldEmail);
        bundle.putString("email", realOriginalEmail);
        bundle.putString("newEmail", newEmail);
        fragment.setArguments(bundle);
        showNewFragment(fragment);
    }

    /**
     * When a fragment is already shown, the stack top is hidden in the same transaction that adds
     * the new one, so only one step is visible. The push comes after the commit call, so
     * getPriviousFragment still returns the old fragment at that point.
     */
    private void showNewFragment(Fragment fragment) {
        if (fragmentStack.size() != 0) {
            getSupportFragmentManager().beginTransaction().hide(getPriviousFragment()).add(R.id.fram_container, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, fragment).commit();
        }
        addFragmentToStack(fragment);
    }

    private void addFragmentToStack(Fragment fragment) {
        fragmentStack.push(fragment);
    }

    private Fragment getPriviousFragment() {
        return fragmentStack.peek();
    }

    @Override
    public String getTitleName() {
        return title;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_common_back) {
            onBackPressed();

        }
    }


    /**
     * 返回键控制
     */
    @Override
    public void onBackPressed() {

        // Once a binding send has succeeded, backing out later still reports OK; otherwise the
        // result is CANCELED.
        if (success) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }

        super.onBackPressed();

    }

    @Override
    public void onModifyClicked() {
        MailModifyFragment mFragment = new MailModifyFragment();
        mFragment.setPresenter(mPresenter);
        mailModifyListener = mFragment;
        showNewFragment(mFragment);
    }

    @Override
    public void handleSendMail(String from, boolean isSuccess, String msg, String email) {
        // from is the type string that was sent with the request; the presenter echoes it back so
        // this method knows which flow asked.
        switch (from) {
            case "binding":
                if (isSuccess) {
                    originalEmail = email;
                    startVerifyingFragment();
                    // The success flag is set only on this path, so reset sends never make the
                    // back result OK.
                    success = true;
                } else
                    UIToolKit.getInstance().showToastShort(this, msg);
                break;
            case "resetBinding":
                // When isReset is false, the modify screen opened by onModifyClicked is on top and
                // gets the result; mailModifyListener is assigned only there. When isReset is
                // true, a successful send opens the verification step with the new address.
                if (!isReset) {
                    // 记下新输入的邮箱并把发送结果交给修改界面
                    newEmail = email;
                    mailModifyListener.onMailReseted(isSuccess, msg);
                } else {
                    if (isSuccess) {
                        newEmail = email;
                        startModifyingFragment(false, true);
                    } else {
                        UIToolKit.getInstance().showToastShort(this, msg);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindMailSended() {
        startVerifyingFragment();
    }

    @Override
    public void onBindMailReseted() {
        startModifyingFragment(false, true);
    }

    @Override
    public void showLoadingProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingProgress() {
        hideProgressDialog();
    }

    @Override
    public void onChangeMailClick() {
        // Set before the type-in fragment sends, so the later "resetBinding" callback takes the
        // reset branch in handleSendMail.
        isReset = true;
        startNoBindFragment(true);
    }
}
