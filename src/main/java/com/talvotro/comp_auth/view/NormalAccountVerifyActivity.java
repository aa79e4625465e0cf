/*
 * Phone real-name verification: name, ID number and mobile are checked together by the presenter.
 * Once a full ID number is typed, the account it is already tied to (if any) is looked up; when
 * that is another account, a tap on the notice continues by face on that account's behalf
 * (/verify/continueFaceVerify), and its success closes this screen too.
 */
package com.talvotro.comp_auth.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.VerifyUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.LoginUtil;
import com.talvotro.comp_auth.R;
import com.talvotro.comp_auth.contract.NormalAccountVerifyContract;
import com.talvotro.comp_auth.model.MarkBean;
import com.talvotro.comp_auth.model.VerifyBean;
import com.talvotro.comp_auth.presenter.NormalAccountVerifyPresenter;

@Route(path = "/auth/NormalAccountVerifyActivity")
public class NormalAccountVerifyActivity extends BaseActivity implements NormalAccountVerifyContract.View, View.OnClickListener {

    /** Request code of the continued face check; the same value the face screens use. */
    public static final int CONTINUE_FACE = 4000;
    /** face_type of ContinueVerifyActivity that re-checks name and ID with the face. */
    private static final int FACE_AND_NAME = 2000;

    private NormalAccountVerifyPresenter mPresenter;
    private EditText mEtName;
    private EditText mEtIdCard;
    private EditText mEtPhone;
    private TextView mTvBound;
    private String mBoundPhone;
    private String mBoundImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_normal_account_verify);
        mPresenter = new NormalAccountVerifyPresenter(this);
        CommonToolbar toolbar = findViewById(R.id.toolbar_auth_normal);
        toolbar.mTitleTv.setText(getTitleName());
        toolbar.mBackRl.setOnClickListener(this);
        mEtName = findViewById(R.id.et_auth_name);
        mEtIdCard = findViewById(R.id.et_auth_idcard);
        mEtPhone = findViewById(R.id.et_auth_phone);
        mTvBound = findViewById(R.id.tv_auth_bound);
        mTvBound.setOnClickListener(this);
        findViewById(R.id.btn_auth_verify).setOnClickListener(this);

        mEtName.setText(getIntent().getStringExtra("myCustName"));
        mEtIdCard.setText(getIntent().getStringExtra("myCustIdCard"));
        mEtPhone.setText(BaseApplication.getUserInfo().getPhoneNum());
        mEtIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTvBound.setVisibility(View.GONE);
                String id = s.toString().trim();
                if (VerifyUtil.verifyIdCard(id)) {
                    mPresenter.getCustPhoneByIdCard(id);
                }
            }
        });
    }

    @Override
    public String getTitleName() {
        return getString(R.string.auth_normal_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) {
            finish();
        } else if (id == R.id.btn_auth_verify) {
            String name = mEtName.getText().toString().trim();
            String idCard = mEtIdCard.getText().toString().trim();
            String phone = mEtPhone.getText().toString().trim();
            if (!VerifyUtil.verifyName(name) || !VerifyUtil.verifyIdCard(idCard) || !StringUtil.isPhone(phone)) {
                IcityToast.getInstance().showToastShort(this, getString(R.string.auth_input_invalid));
                return;
            }
            showProgressDialog();
            mPresenter.doVerify(name, idCard, phone);
        } else if (id == R.id.tv_auth_bound) {
            ARouter.getInstance().build("/verify/continueFaceVerify")
                    .withString("name", mEtName.getText().toString().trim())
                    .withString("idCard", mEtIdCard.getText().toString().trim())
                    .withString("verifiedPhone", mBoundPhone)
                    .withString("img_url", mBoundImgUrl)
                    .withInt("face_type", FACE_AND_NAME)
                    .navigation(this, CONTINUE_FACE);
        }
    }

    @Override
    public void handleVerifyStatus(boolean isSuccess, VerifyBean verifyBean, MarkBean markBean, String msg) {
        hideProgressDialog();
        IcityToast.getInstance().showToastShort(this, msg);
        if (isSuccess) {
            if (verifyBean != null && LoginUtil.getInstance().isLogin()) {
                LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(), verifyBean.idCard, verifyBean.custName,
                        verifyBean.checkPhone, verifyBean.faceRealNameCheck, verifyBean.phoneRealNameCheck);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void ongetCustPhoneByIdCard(boolean isSuccess, String custPhone, String imgUrl, String isExist) {
        // Only an ID tied to some other account is worth the notice; the phone comes masked with *.
        String own = String.valueOf(BaseApplication.getUserInfo().getPhoneNum());
        if (isSuccess && "true".equals(isExist) && !TextUtils.isEmpty(custPhone)
                && !own.matches(custPhone.replace("*", "\\d"))) {
            mBoundPhone = custPhone;
            mBoundImgUrl = imgUrl;
            mTvBound.setText(getString(R.string.auth_idcard_bound, custPhone));
            mTvBound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTINUE_FACE && resultCode == RESULT_OK && data != null && data.getBooleanExtra("close", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
