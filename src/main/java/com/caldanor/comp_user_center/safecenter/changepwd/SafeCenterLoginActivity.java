/*
 * Hosts the login-password change flow as a stack of fragments in one container, with the title
 * bar following a parallel stack of titles. It starts on SafeCenterModifyPwdFragment. The
 * fragments report back through listener interfaces that the activity implements, which push the
 * message-verification step and then the new-password step. Each push hides the fragment on top
 * and adds the new one; back pops, removes and shows the one below. The window is marked secure,
 * and the presenter created here sends password changes whose results are forwarded to the last
 * step.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;

import java.util.Stack;

public class SafeCenterLoginActivity extends BaseActivity implements View.OnClickListener,
        SafeCenterLoginContract.View,
        SafeCenterMsgModifyFragment.IMsgModifyListener,
        SafeCenterMsgModifyNextFragment.IMsgModifyNextListener,
        SafeCenterModifyPwdFragment.IModifyPwdListener {

    private static final String TAG = SafeCenterLoginActivity.class.getSimpleName();

    private TextView titleText;
    /**
     * fragmentStack and titleStack are pushed and popped together, so their tops always belong to
     * the same screen.
     */
    private Stack<Fragment> fragmentStack;
    private Stack<String> titleStack;

    private SafeCenterLoginContract.Presenter presenter;

    private LoginMainEventListener.MsgModifyPwdListener msgModifyPwdListener;

    private LoginMainEventListener.MsgModifyPwdNextListener msgModifyPwdNextListener;

    private LoginMainEventListener.ModifyPwdListener modifyPwdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps these password screens out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_safe_center);
        fragmentStack = new Stack<>();
        titleStack = new Stack<>();
        titleText = findViewById(R.id.tv_common_title);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        presenter = new SafeCenterLoginPresenter(this);
        if (savedInstanceState != null) {
            // Fragments restored by the fragment manager are not tracked by the new stacks, so they
            // are removed and the flow starts again from its first screen.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored.getId() == R.id.fram_container) {
                    transaction.remove(restored);
                }
            }
            transaction.commit();
        }
        // The first fragment is added without hiding anything because the stack is still empty.
        startModifyPwdFragment();
    }

    public void startModifyPwdFragment() {
        SafeCenterModifyPwdFragment safeCenterModifyPwdFragment = new SafeCenterModifyPwdFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fram_container, safeCenterModifyPwdFragment).commit();
        addFragmentToStack(safeCenterModifyPwdFragment);
        titleText.setText("修改登录密码");
        titleStack.add("修改登录密码");
    }

    public void startMsgModifyFragment() {
        SafeCenterMsgModifyFragment msgModifyFragment = new SafeCenterMsgModifyFragment();
        msgModifyPwdListener = msgModifyFragment;
        showNewFragment(msgModifyFragment, "修改登录密码");
    }


    public void startMsgModifyNextFragment(String strCode, String strPhone, String emsType) {
        SafeCenterMsgModifyNextFragment msgModifyNextFragment = new SafeCenterMsgModifyNextFragment();
        msgModifyNextFragment.setPresenter(presenter);
        Bundle bundle = new Bundle();
        bundle.putString("strCode", strCode);
        bundle.putString("strPhone", strPhone);
        bundle.putString("emsType", emsType);
        msgModifyNextFragment.setArguments(bundle);
        // Only this step receives the presenter. Registering it as msgModifyPwdNextListener lets
        // doModifyPwd route results to it.
        msgModifyPwdNextListener = msgModifyNextFragment;
        // showNewFragment cannot be used on an empty stack, since peeking an empty Stack throws
        // EmptyStackException; this branch covers that case.
        if (0 == fragmentStack.size()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fram_container, msgModifyNextFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().
                    hide(getPriviousFragment()).
                    add(R.id.fram_container, msgModifyNextFragment).commit();
        }

        addFragmentToStack(msgModifyNextFragment);
        titleText.setText("设置密码");
        titleStack.add("设置密码");
    }

    /**
     * Precondition: at least one fragment is on the stack, because the current top is hidden
     * before the new one is added.
     */
    private void showNewFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().
                hide(getPriviousFragment()).
                add(R.id.fram_container, fragment).commit();
        addFragmentToStack(fragment);
        titleText.setText(title);
        titleStack.add(title);
    }

    private void addFragmentToStack(Fragment fragment) {
        fragmentStack.push(fragment);
    }

    private Fragment getPriviousFragment() {
        return fragmentStack.peek();
    }

    @Override
    public void onBackPressed() {
        // The root fragment is never popped. With one left, back falls through to the superclass
        // behaviour.
        if (fragmentStack.size() > 1) {
            Fragment fragment = fragmentStack.pop();

            getSupportFragmentManager().beginTransaction().
                    remove(fragment).
                    show(fragmentStack.peek()).commit();

            titleStack.pop();
            // Reads the title at the new top after popping. For example, returning from 设置密码
            // restores 修改登录密码.
            titleText.setText(titleStack.peek());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_common_back) {
            onBackPressed();
        }
    }

    @Override
    public void doModifyPwd(boolean isSuccess, String data) {
        // Null until the new-password step has been created; a result arriving before then is
        // dropped.
        if(msgModifyPwdNextListener!=null){
            msgModifyPwdNextListener.onGetMsgModifyPwd(isSuccess, data);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getTitleName() {
        return "";
    }

    @Override
    public void onModifyClicked() {
        startMsgModifyFragment();
    }

    @Override
    public void onModifyFinished() {

    }

    @Override
    public void onMsgVerifyFinished(String strCode, String strPhone, String emsType) {
        startMsgModifyNextFragment(strCode,strPhone,emsType);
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
    public void onMsgVerifyFinished() {

    }

    @Override
    public void onMsgModifyNextFinished() {
        // Closes the whole flow once the new password has been set.
        finish();
    }

    @Override
    protected void onDestroy() {
        presenter.unSubscribe();
        super.onDestroy();
    }
}
