/*
 * Account verification home: shows the verified name, ID number and phone (masked) passed by the
 * caller, and offers face and phone re-verification. On opening it asks the presenter whether the
 * cached user is a foreigner; the resident-ID checks behind both entries do not apply to a
 * foreigner's document, so for one the entries give way to a note.
 */
package com.talvotro.comp_auth.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.talvotro.comp_auth.R;
import com.talvotro.comp_auth.contract.AccountVerifyHomeContract;
import com.talvotro.comp_auth.presenter.AccountHomePresenterImpl;

@Route(path = "/auth/AccountVerifyHomeActivity")
public class AccountVerifyHomeActivity extends BaseActivity implements AccountVerifyHomeContract.AccountVerifyView, View.OnClickListener {

    private String mName;
    private String mIdCard;
    private String mPhone;
    private View mFaceEntry;
    private View mPhoneEntry;
    private TextView mTvForeigner;
    private AccountHomePresenterImpl mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_account_verify_home);
        UserInfoBean user = BaseApplication.getUserInfo();
        mName = getIntent().getStringExtra("myCustName");
        mIdCard = getIntent().getStringExtra("myCustIdCard");
        mPhone = getIntent().getStringExtra("myCustCheckPhone");
        // Callers that pass only nameVerifyStatus leave the stored user's data to be shown.
        if (TextUtils.isEmpty(mName)) mName = user.getRealName();
        if (TextUtils.isEmpty(mIdCard)) mIdCard = user.getIdcard();
        if (TextUtils.isEmpty(mPhone)) mPhone = user.getPhoneNum();

        CommonToolbar toolbar = findViewById(R.id.toolbar_auth_home);
        toolbar.mTitleTv.setText(getTitleName());
        toolbar.mBackRl.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_auth_name)).setText(StringUtil.getStarIdName(mName));
        ((TextView) findViewById(R.id.tv_auth_idcard)).setText(StringUtil.getStarIdCard(mIdCard));
        ((TextView) findViewById(R.id.tv_auth_phone)).setText(mPhone);
        ((TextView) findViewById(R.id.tv_auth_status)).setText(getIntent().getBooleanExtra("nameVerifyStatus", false)
                ? R.string.auth_status_verified : R.string.auth_status_unverified);
        mFaceEntry = findViewById(R.id.tv_auth_face);
        mPhoneEntry = findViewById(R.id.tv_auth_by_phone);
        mTvForeigner = findViewById(R.id.tv_auth_foreigner);
        mFaceEntry.setOnClickListener(this);
        mPhoneEntry.setOnClickListener(this);

        mPresenter = new AccountHomePresenterImpl(this);
        mPresenter.checkIfForeignerVerify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.auth_home_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) {
            finish();
        } else if (id == R.id.tv_auth_face) {
            ARouter.getInstance().build("/direct/FaceAccountVerifyActivity")
                    .withBoolean("nameVerifyStatus", true).navigation(this);
        } else if (id == R.id.tv_auth_by_phone) {
            ARouter.getInstance().build("/auth/NormalAccountVerifyActivity")
                    .withString("myCustName", mName)
                    .withString("myCustIdCard", mIdCard)
                    .navigation(this);
        }
    }

    @Override
    public void onCheckIfForeignerVerifyResult(boolean isForeigner, String msg) {
        mFaceEntry.setVisibility(isForeigner ? View.GONE : View.VISIBLE);
        mPhoneEntry.setVisibility(isForeigner ? View.GONE : View.VISIBLE);
        mTvForeigner.setVisibility(isForeigner ? View.VISIBLE : View.GONE);
    }
}
