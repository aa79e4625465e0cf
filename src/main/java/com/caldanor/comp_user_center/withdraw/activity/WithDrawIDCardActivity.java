/*
 * Lets a logged-in user start account cancellation by entering their name and ID card number, then
 * checking them and handing them to the presenter. Two text watchers keep validity flags that
 * enable or disable the next button, while the click handler runs the full name and ID checks
 * before calling the presenter. The presenter answers through onWithDrawID; on success the login
 * token is checked, and only the logged-out outcome opens the result screen with request code
 * 1100. When that screen returns RESULT_OK, this activity passes RESULT_OK up and finishes. A
 * shared secure keyboard types into the ID field, and the back key hides it before leaving.
 */
package com.caldanor.comp_user_center.withdraw.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.withdraw.contract.WithDrawIDContract;
import com.caldanor.comp_user_center.withdraw.presenter.WithDrawIDPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.VerifyUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.safekeyboard.SafeEditText;
import com.caldanor.icity.ib.safekeyboard.SafeKeyBoardAdapter;
import com.caldanor.icity.ib.safekeyboard.SafeKeyBoardView;
import com.caldanor.icity.ib.util.LoginUtil;

@Route(path = "/withdraw/WithDrawIDCardActivity")
public class WithDrawIDCardActivity extends BaseActivity implements WithDrawIDContract.View {

    private static final String TAG = "WithDrawIDCardActivity";

    private WithDrawIDPresenter withDrawIDPresenter;

    /**
     * Set only by EditChangedListener and the delete icon; setBtnNextStyle needs both to be true
     * before it enables the next button.
     */
    private boolean isIdCardValid = false;
    private boolean isNameValid = false;

    private TextView mBtnNext;

    //标题栏
    private CommonToolbar mCommonTitle;

    private ImageView mIvDelete;

    private SafeKeyBoardView safeKeyBoardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_withdraw_id_card);
        // The presenter gets this activity as its view and reports back through onWithDrawID.
        withDrawIDPresenter = new WithDrawIDPresenter(this);
        initView();
    }

    private void initView() {
        mCommonTitle = findViewById(R.id.ct_about);
        initTitle();
        TextView phone_num = ((TextView) findViewById(R.id.phone_num));
        String phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        try {
            // Keeps the first three and last four digits of an 11-digit number, e.g. 13812345678
            // becomes 138****5678; a shorter or null number throws, is caught and leaves the
            // view's default text.
            phone_num.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SafeEditText mNameEt = findViewById(R.id.et_card_name);
        // Only the name field has safe mode turned off; the card field keeps it.
        mNameEt.setSafeEnable(false);
        SafeEditText mCardEt = findViewById(R.id.et_card_no);
        mBtnNext = findViewById(R.id.tv_ok);

        findViewById(R.id.tv_ok).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog opens before validation, so every path must close it: the failure
                // branch below, or onWithDrawID after the request.
                showProgressDialog();
                String name = mNameEt.getText().toString().trim();
                // The ID number is lowercased before both verification and submission, so an
                // uppercase letter reaches the presenter in lowercase.
                String idCard = mCardEt.getText().toString().trim().toLowerCase();
                boolean nameIsorright = VerifyUtil.verifyName(name);
                boolean idIsorright = VerifyUtil.verifyIdCard(idCard);
                if (nameIsorright && idIsorright) {
                    showProgressDialog();
                    withDrawIDPresenter.withDrawID(name, idCard);
                } else {
                    // Builds a list of the failed fields, e.g. both invalid gives the name
                    // message, "、", then the ID message; the same list fills both placeholders of
                    // the combined message.
                    String str = "";
                    str += nameIsorright ? "" : getString(com.talvotro.comp_auth.R.string.auth_verify_name);
                    str += idIsorright ? "" : (str.isEmpty() ? "" : "、") + getString(com.talvotro.comp_auth.R.string.auth_verify_idcard);
                    Toast.makeText(WithDrawIDCardActivity.this, getString(com.talvotro.comp_auth.R.string.auth_verify_more, str, str), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
        });

        findViewById(R.id.tv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
            }
        });

        // One keyboard view is shared by both fields through attach below.
        safeKeyBoardView = SafeKeyBoardView.attach(this);

        mNameEt.addTextChangedListener(new EditChangedListener(mNameEt));
        mCardEt.addTextChangedListener(new EditChangedListener(mCardEt));

        mCardEt.attach(safeKeyBoardView);
        mNameEt.attach(safeKeyBoardView);

        mIvDelete = findViewById(R.id.iv_normal_idcard_delete);

        // Clearing from code also fires the watcher; the flag and button state are still reset
        // here directly, and the icon is hidden.
        mIvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mCardEt.getText().toString().isEmpty()) {
                    mCardEt.setText("");
                    isIdCardValid = false;
                    setBtnNextStyle();
                    mIvDelete.setVisibility(View.GONE);
                }
            }
        });
        // Keys always edit the ID card field, whichever field is attached. "删除" removes the
        // character just before the cursor; any other key is inserted at the cursor.
        safeKeyBoardView.setItemClickListener(new SafeKeyBoardAdapter.OnClickListener() {
            @Override
            public void click(String value) {
                if (TextUtils.equals("删除", value)) {
                    // Requires a non-empty field and a cursor past position 0, so deleting never
                    // starts before index 0.
                    if (mCardEt.getText().length() > 0 && getEditTextCursorIndex(mCardEt) > 0) {
                        mCardEt.getText().delete(getEditTextCursorIndex(mCardEt) - 1, getEditTextCursorIndex(mCardEt));
                    }
                } else {
                    mCardEt.getText().insert(getEditTextCursorIndex(mCardEt), value);
                }
            }
        });
    }

    private int getEditTextCursorIndex(EditText editText) {
        return editText.getSelectionStart();
    }


    private void initTitle() {
        mCommonTitle.mTitleTv.setText("账号注销");
        mCommonTitle.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the open secure keyboard; the next one finishes the
        // activity.
        if (safeKeyBoardView.getVisibility() == View.VISIBLE) {
            safeKeyBoardView.hide();
            return;
        }
        finish();
    }

    @Override
    public void onWithDrawID(boolean result, String msg) {
        if (result) {
            // Only onLoginOut opens the result screen; the other two outcomes just close the
            // dialog and leave the user on this screen.
            LoginUtil.getInstance().checkToken("off", new LoginUtil.ICheckTokenLisenter() {
                @Override
                public void onLoginSuccess() {
                    hideProgressDialog();
                }

                @Override
                public void onLoginOut() {
                    hideProgressDialog();
                    ARouter.getInstance().build("/withdraw/WithDrawResultActivity")
                            .navigation(WithDrawIDCardActivity.this, 1100);
                }

                @Override
                public void onLoginFail() {
                    hideProgressDialog();
                }
            });
        } else {
            hideProgressDialog();
            // On failure the presenter's message is shown as is.
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1100 matches the request code used when opening the result screen; any other result
        // keeps this activity open.
        if (requestCode == 1100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Keeps the button's clickable and enabled states together, both from the two validity flags.
     */
    private void setBtnNextStyle() {
        if (isIdCardValid && isNameValid) {
            mBtnNext.setClickable(true);
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setClickable(false);
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * One instance per field; afterTextChanged tells the fields apart by view id and updates only
     * that field's flag.
     */
    private class EditChangedListener implements TextWatcher {

        private CharSequence temp;

        private EditText et;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // The sequence captured here is the one whose length afterTextChanged checks.
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (et.getId() == R.id.et_card_no) {
                // Only the length is checked here, 15 or 18 characters; the content is checked by
                // VerifyUtil on click.
                isIdCardValid = temp.length() == 15 || temp.length() == 18;
                if (temp.length() > 0) {
                    // The delete icon is visible only while the card field has text.
                    mIvDelete.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.GONE);
                }
                setBtnNextStyle();
            } else if (et.getId() == R.id.et_card_name) {
                // Any non-empty name counts as valid for enabling the button.
                isNameValid = temp.length() >= 1;
                setBtnNextStyle();
            }
        }
    }

    @Override
    public String getTitleName() {
        return "账号注销";
    }
}
