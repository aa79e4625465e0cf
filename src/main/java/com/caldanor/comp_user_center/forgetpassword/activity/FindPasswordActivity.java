/*
 * Hosts an account-based reset as a stack of fragments in one container. InputAccountFragment
 * comes first, then InputNewPasswordFragment once VerifyCodeActivity confirms the SMS code. Both
 * fragments share one presenter, which reports back through onGetCode and onResetPassword.
 * fragmentStack and titleStack are pushed and popped together so the title always matches the
 * visible fragment. Back pops a fragment before it closes the activity, and a finished reset
 * returns RESULT_OK to the caller.
 */
package com.caldanor.comp_user_center.forgetpassword.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.comp_user_center.forgetpassword.fragment.InputAccountFragment;
import com.caldanor.comp_user_center.forgetpassword.fragment.InputNewPasswordFragment;
import com.caldanor.comp_user_center.forgetpassword.presenter.FindPasswordPresenter;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.UIToolKit;

import java.util.Stack;

/**
 * 找回密码Activity
 */
@Route(path = "/user/FindPasswordActivity")
public class FindPasswordActivity extends BaseActivity implements FindPasswordContract.View, View.OnClickListener {
    private static final String TAG = "FindPasswordActivity";
    private static final String TAG_INPUT_ACCOUNT = "inputAccount";
    private static final String TAG_INPUT_NEW_PASSWORD = "inputNewPassword";
    /**
     * Extra key for an account that prefills the first fragment.
     */
    public static final String KEY_ACCOUNT = "ACCOUNT";
    /**
     * Request code for the verify step, matched in onActivityResult.
     */
    private static final int REQ_CONFIRM_CODE = 0x74;

    /**
     * Parallel stacks: the title at each depth of titleStack belongs to the fragment at the same
     * depth.
     */
    private Stack<Fragment> fragmentStack;
    private Stack<String> titleStack;

    private TextView titleView;
    private FindPasswordContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_activity_forget_password);
        fragmentStack = new Stack<>();
        titleStack = new Stack<>();
        presenter = new FindPasswordPresenter(this);

        initView();

        // A missing intent passes an empty account instead of null.
        InputAccountFragment fragment = InputAccountFragment.getInstance(getIntent()!=null?getIntent().getStringExtra(KEY_ACCOUNT):"");
        fragment.setPresenter(presenter);
        showFragment(fragment, "找回密码", TAG_INPUT_ACCOUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        titleView = findViewById(R.id.tv_common_title);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingDialog() {
        hideProgressDialog();
    }

    @Override
    public void onGetCode(boolean success, String phoneNo) {
        if (success) {
            Intent intent = new Intent(this, VerifyCodeActivity.class);
            intent.putExtra("sendToNo", phoneNo);
            intent.putExtra("requestCode", false);
            intent.putExtra("emsType", "findPassword");
            startActivityForResult(intent, REQ_CONFIRM_CODE);
        } else {
            UIToolKit.getInstance().showToastShort(FindPasswordActivity.this, phoneNo);
        }
    }

    @Override
    public void onResetPassword(boolean success, boolean finishPage, String message) {
        UIToolKit.getInstance().showToastShort(FindPasswordActivity.this, message);
        if (finishPage) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed code moves on to the new password step, carrying the number and code
        // returned by VerifyCodeActivity.
        if (requestCode == REQ_CONFIRM_CODE && resultCode == RESULT_OK) {
            String smsCode = data.getStringExtra("codeInput");
            String phone = data.getStringExtra("sendToNo");
            onNextClick(phone, smsCode);
        }
    }

    public void onNextClick(String phone, String smsCode) {
        InputNewPasswordFragment fragment = InputNewPasswordFragment.getInstance(phone, smsCode);
        fragment.setPresenter(presenter);
        showFragment(fragment, "输入新密码", TAG_INPUT_NEW_PASSWORD);
    }

    private void showFragment(Fragment fragment, String title, String tag) {
        // The current top, if any, is hidden rather than removed so it keeps its state for back
        // navigation.
        if (getPriviousFragment() != null)
            getSupportFragmentManager().beginTransaction().hide(getPriviousFragment()).add(R.id.fram_container, fragment, tag).commit();
        else
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, fragment, tag).commit();

        addFragmentToStack(title, fragment);
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_common_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // With only the first fragment left, back closes the activity instead of emptying the
        // stack.
        if (fragmentStack.size() > 1) {
            hideCurrentFragment();
        } else {
            super.onBackPressed();
        }
    }

    private void hideCurrentFragment() {
        if (getPriviousFragment() != null) {
            // pop runs before getPriviousFragment in this chain, so show receives the fragment
            // below the removed one. For example, the stack [account, newPassword] removes
            // newPassword and shows account.
            getSupportFragmentManager().beginTransaction().remove(fragmentStack.pop()).show(getPriviousFragment()).commit();
            titleStack.pop();
            // Popping the title as well restores the heading of the fragment now visible.
            titleView.setText(titleStack.peek());
        }
    }

    private void addFragmentToStack(String title, Fragment fragment) {
        fragmentStack.push(fragment);
        titleStack.push(title);
    }

    /**
     * Returns the fragment at the top of the stack, or null when it is empty; callers read it
     * before pushing or popping.
     */
    private Fragment getPriviousFragment() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.peek();
        }
        return null;
    }

    @Override
    public String getTitleName() {
        return "找回密码";
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
