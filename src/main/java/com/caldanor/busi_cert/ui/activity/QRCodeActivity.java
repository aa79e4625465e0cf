package com.caldanor.busi_cert.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.caldanor.busi_cert.R;
import com.caldanor.busi_cert.bean.LicensesBean;
import com.caldanor.busi_cert.contract.QRContract;
import com.caldanor.busi_cert.presenter.QRPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.google.zxing.client.android.CodeUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 个人证照二维码：执法人员扫码后进入证照核验请求界面
 */
@Route(path = "/cert/QRCodeActivity")
public class QRCodeActivity extends BaseActivity implements QRContract.QRView {
    private static final long POLL_DELAY = 2000;
    private ImageView mIvCode;
    private TextView mTvContent;
    private View mPwdLayout;
    private EditText mEtPwd;
    private QRPresenter mPresenter;
    /**
     * 可出示的证照，执法人员扫码后交给核验请求界面
     */
    private List<LicensesBean.CardsBean> mCards;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPoll = () -> mPresenter.pollRequest();
    private boolean mPolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_activity_qrcode);
        mPresenter = new QRPresenter(this);
        CommonToolbar toolbar = findViewById(R.id.ctb_qrcode);
        toolbar.mTitleTv.setText(getTitleName());
        toolbar.mBackRl.setOnClickListener(v -> finish());
        mIvCode = findViewById(R.id.iv_qrcode);
        mTvContent = findViewById(R.id.tv_qrcode_content);
        ((TextView) findViewById(R.id.tv_qrcode_nickname)).setText(getIntent().getStringExtra("nickname"));
        mPwdLayout = findViewById(R.id.ll_qrcode_pwd);
        mEtPwd = findViewById(R.id.et_qrcode_pwd);
        findViewById(R.id.tv_qrcode_pwd_ok).setOnClickListener(v -> {
            showProgressDialog();
            mPresenter.verifyLoginPwd(SpHelper.getInstance().getUserInfoBean().getPhoneNum(), mEtPwd.getText().toString());
        });
        // 需要先验证登录密码时显示密码输入
        if (getIntent().getBooleanExtra("isNeed", false)) {
            mPwdLayout.setVisibility(View.VISIBLE);
        } else {
            mPwdLayout.setVisibility(View.GONE);
            loadCode();
        }
    }

    private void loadCode() {
        showProgressDialog();
        mPresenter.getHasLicenses();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.cert_qrcode_title);
    }

    @Override
    public void dismissLoadingDialog() {
        hideProgressDialog();
    }

    @Override
    public void handleLoginPwd(boolean isSuccess, String msg) {
        if (isSuccess) {
            mPwdLayout.setVisibility(View.GONE);
            loadCode();
        } else {
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    @Override
    public void showQRCode(String url) {
        if (TextUtils.isEmpty(url)) {
            mTvContent.setText(R.string.cert_qrcode_fail);
            return;
        }
        mIvCode.setImageBitmap(CodeUtils.createImage(url, 600, 600, null));
        mPolling = true;
        mHandler.postDelayed(mPoll, POLL_DELAY);
    }

    @Override
    public void isHasLicense(boolean isSuccess, boolean noApprove, List<LicensesBean.CardsBean> cards, String content) {
        mCards = cards;
        mTvContent.setText(isSuccess ? content : getString(R.string.cert_qrcode_no_license));
        mPresenter.getQRCodeUrl();
    }

    @Override
    public void dealWithPoll(boolean isSuccess, JSONObject result) {
        if (!mPolling) {
            return;
        }
        if (isSuccess) {
            mPolling = false;
            Intent intent = new Intent(this, CheckRequestActivity.class);
            intent.putExtra("checkName", result.optString("policeName"));
            intent.putExtra("checkId", result.optString("licenceNo"));
            intent.putExtra("checkCompany", result.optString("organization"));
            intent.putExtra("result", JSON.toJSONString(mCards));
            startActivity(intent);
        } else {
            mHandler.postDelayed(mPoll, POLL_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        mPolling = false;
        mHandler.removeCallbacks(mPoll);
        super.onDestroy();
    }
}
