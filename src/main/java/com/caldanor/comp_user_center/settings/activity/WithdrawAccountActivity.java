/*
 * Closes the user's account with a password, in two server steps run through WithdrawPresenter.
 * Each edit of the password field re-checks the text with StringUtil and enables or greys the
 * commit button. Tapping commit checks the text locally, shows progress and asks the presenter to
 * verify it. A successful check returns the hashed password and opens a confirm popup; confirming
 * sends that value to the withdraw call. On success, LoginUtil.checkToken decides whether the
 * screen finishes with RESULT_OK, and the progress dialog is hidden on every callback path.
 */
package com.caldanor.comp_user_center.settings.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.settings.contract.WithdrawContract;
import com.caldanor.comp_user_center.settings.presenter.WithdrawPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.util.LoginUtil;

@Route(path = "/user/WithDrawActivity")
public class WithdrawAccountActivity extends BaseActivity implements View.OnClickListener, WithdrawContract.WithdrawView {

    private WithdrawPresenter mWithdrawPresenter;
    private EditText mEtPwd;
    private TextView mTvCommit;
    /**
     * Set by the text watcher when either StringUtil password rule accepts the current text; only
     * this flag drives the commit button state, separately from the length check in doVerify.
     */
    private boolean isLength = false;
    /**
     * Confirm popup built by showConfirm and kept so the withdraw callback and the back press can
     * dismiss it; each showConfirm call replaces it with a new window.
     */
    private PopupWindow deleteConfrimPopupWindow;

    @Override
    public String getTitleName() {
        return getResources().getString(R.string.user_center_withdraw);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays while
        // a password is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_layout_activity_withdraw);
        mWithdrawPresenter = new WithdrawPresenter(this);
        CommonToolbar toolbar = ((CommonToolbar) findViewById(R.id.common_toolbar));
        toolbar.mTitleTv.setText(R.string.user_center_withdraw);
        toolbar.mBackRl.setOnClickListener(this);
        mEtPwd = findViewById(R.id.et_pwd);
        mTvCommit = findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(this);

        //监听文本变化
        mEtPwd.addTextChangedListener(new EditChangedListener(mEtPwd));

        ((ToggleButton) (findViewById(R.id.bt_show_pwd))).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        findViewById(R.id.tv_1).setOnClickListener(this);
        findViewById(R.id.tv_2).setOnClickListener(this);

        // Must run after setOnClickListener above, because setting a click listener makes the view
        // clickable; with isLength still false this makes the button unclickable again.
        showBtCommint();

        // Focus is requested through the view's message queue 300 ms later rather than directly
        // inside onCreate.
        mEtPwd.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtPwd.requestFocus();
            }
        },300);
    }

    @Override
    public void showLoadingProgress() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingProgress() {
        hideProgressDialog();
    }

    /**
     * On success msg holds the hashed password, not a readable message, so it goes to the confirm
     * popup instead of a toast; on failure it is a server or fixed error text.
     */
    @Override
    public void onVerifyPwd(boolean success, String msg) {
        hideProgressDialog();
        if (success) {
            // The keyboard is closed before the full-screen popup covers the form.
            hideInputMethod();
            showConfirm(msg);
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public void onWithDraw(boolean success, String msg) {
        if (success) {
            CountlyUtil.getInstance().markPointWithInfo("withDraw");
            // Only the onLoginOut outcome closes the popup and finishes with RESULT_OK; the other
            // two outcomes just drop the progress dialog and leave the screen and popup open.
            LoginUtil.getInstance().checkToken("off", new LoginUtil.ICheckTokenLisenter() {
                @Override
                public void onLoginSuccess() {
                    hideProgressDialog();
                }

                @Override
                public void onLoginOut() {
                    hideProgressDialog();
                    if (deleteConfrimPopupWindow != null)
                        deleteConfrimPopupWindow.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onLoginFail() {
                    hideProgressDialog();
                }
            });
        } else {
            hideProgressDialog();
            // Every withdraw failure shows this one fixed toast, and the message from the
            // presenter is ignored.
            UIToolKit.getInstance().showToastShort(this, "人气太旺了");
        }
    }

    /**
     * msg is the hashed password from verification and is passed unchanged to doWithDraw when OK
     * is pressed.
     */
    private void showConfirm(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.user_center_layout_confirm_withdraw, null, false);

        View.OnClickListener okBottomClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The progress shown here is hidden by onWithDraw on every path.
                if (view.getId() == R.id.ok) {
                    showProgressDialog();
                    mWithdrawPresenter.doWithDraw(msg);
                }
            }
        };

        NoDoubleClickListener noBottomClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The cancel handler only dismisses the popup, and any exception from doing so is
                // swallowed.
                try {
                    if (view.getId() == R.id.cancel) {
                        if (deleteConfrimPopupWindow != null) {
                            deleteConfrimPopupWindow.dismiss();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        view.findViewById(R.id.ok).setOnClickListener(okBottomClick);
        view.findViewById(R.id.cancel).setOnClickListener(noBottomClick);

        deleteConfrimPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB colour: alpha 0x4d is 77 of 255, so roughly 30% opaque black lies behind the dialog
        // content.
        ColorDrawable dw = new ColorDrawable(0x4d000000);
        deleteConfrimPopupWindow.setBackgroundDrawable(dw);
        deleteConfrimPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deleteConfrimPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置为可以接收输入法
        // Because the popup is not focusable, key events stay with the activity, so a back press
        // reaches onBackPressed, which dismisses it.
        deleteConfrimPopupWindow.setFocusable(false);
        deleteConfrimPopupWindow.setTouchable(true);
        deleteConfrimPopupWindow.setOutsideTouchable(true);
        // Centred on root_view; at MATCH_PARENT in both directions the popup covers the whole
        // window.
        deleteConfrimPopupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER, 0, 0);

    }

    /**
     * The id check in afterTextChanged means attaching this watcher to any other field leaves
     * isLength and the button untouched.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private EditText et;

        public EditChangedListener(EditText mEtUserName) {
            this.et = mEtUserName;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The rules run on every edit. Text that passes neither StringUtil rule sets isLength
            // to false and greys the button right away.
            if (et.getId() == R.id.et_pwd) {
                if (StringUtil.isNewPwSafe(editable.toString())
                        || StringUtil.isRegisterPwSafe(editable.toString())) {
                    isLength = true;
                } else {
                    isLength = false;
                }
                showBtCommint();
            }
        }
    }

    /**
     * Applies isLength to the commit button: clickable with the selector background, or
     * unclickable with the disabled background.
     */
    private void showBtCommint() {
        if (isLength) {
            mTvCommit.setClickable(true);
            mTvCommit.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mTvCommit.setClickable(false);
            mTvCommit.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    /**
     * 校验输入的密码
     */
    private void doVerify() {
        //获取密码
        String password = mEtPwd.getText().toString();
        //判断密码
        if (TextUtils.isEmpty(password)) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.user_center_check_error1));
            return;
        }

        // Example: "abc" is not empty but has length 3, so the second toast shows and no request
        // is sent; a six-character password goes on to the presenter.
        if (password.length() < 6) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.user_center_check_error2));
            return;
        }
        // The progress shown here is hidden by onVerifyPwd on every outcome.
        showProgressDialog();
        mWithdrawPresenter.doVerifyPwd(password);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back control finishes with RESULT_CANCELED; commit runs the local checks before any
        // request.
        if (id == R.id.iv_common_back) {
            setResult(RESULT_CANCELED);
            this.finish();
        } else if (id == R.id.tv_commit) {
            doVerify();
        }
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();//先关闭软键盘
        // The popup is dismissed before super.onBackPressed finishes the activity, so the window
        // does not outlive it; the result stays the default RESULT_CANCELED.
        if (deleteConfrimPopupWindow != null && deleteConfrimPopupWindow.isShowing()) {
            deleteConfrimPopupWindow.dismiss();
        }
        super.onBackPressed();
    }
}
