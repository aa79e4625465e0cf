/*
 * The wallet screen that the home's wallet item, the web bridge and the feedback assistant open
 * (/wallet/NewWalletActivity). It is the view of an AccountPresenter: on opening it asks for the
 * user's wallet info and shows what WalletInfoBean carries, whether a wallet password is set and
 * whether Alipay is bound. The presenter's other callbacks serve other account screens and do
 * nothing here.
 */
package com.caldanor.comp_user_center.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.ib.wallet.contract.AccountContent;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.VerifyBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;
import com.caldanor.icity.ib.wallet.presenter.AccountPresenter;

/**
 * 我的钱包
 */
@Route(path = "/wallet/NewWalletActivity")
public class NewWalletActivity extends BaseActivity implements AccountContent.View {

    private AccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_new_wallet);
        initTitle();
        showProgressDialog();
        presenter = new AccountPresenter(this);
        presenter.getUserWalletInfo();
    }

    @Override
    public String getTitleName() {
        return "我的钱包";
    }

    @Override
    public void initView() {
    }

    @Override
    public void initTitle() {
        findViewById(R.id.iv_common_back).setOnClickListener(v -> finish());
    }

    /**
     * isLogin is false when the request failed; isSuccess only says whether a wallet password is
     * set, so the bean is shown whenever it came.
     */
    @Override
    public void onGetUserWalletInfo(boolean isLogin, boolean isSuccess, WalletInfoBean walletInfoBean) {
        hideProgressDialog();
        TextView password = findViewById(R.id.tv_wallet_password_state);
        TextView alipay = findViewById(R.id.tv_wallet_alipay_state);
        if (!isLogin || walletInfoBean == null) {
            password.setText(R.string.user_center_un_set);
            alipay.setText(R.string.user_center_un_bind);
            findViewById(R.id.tv_wallet_error).setVisibility(View.VISIBLE);
            return;
        }
        password.setText(walletInfoBean.hasWalletPassword == 1 ? R.string.user_center_setted : R.string.user_center_un_set);
        alipay.setText(walletInfoBean.alipayBinding == 1 ? R.string.user_center_binded : R.string.user_center_un_bind);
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
    public Context getContext() {
        return this;
    }

    @Override
    public void getSecurity(boolean isSuccess, String question1, String question2, String question3) {
    }

    @Override
    public void setSecurity(boolean isSuccess, String msg) {
    }

    @Override
    public void handNewPhoneVerifyCallback(boolean isSuccess, String msg) {
    }

    @Override
    public void handleVerifyPwd(boolean isSuccess, String msg) {
    }

    @Override
    public void sendVerifyCode(boolean isSuccess, String msg) {
    }

    @Override
    public void showPersonalDataOfUser(boolean isSuccess, UserPersonalBean onPersonalDataOfUserResult) {
    }

    @Override
    public void onSetWalletPsdV1Result(boolean isSuccess, String msg) {
    }

    @Override
    public void onSetPasswordRes(boolean isSuccess, String msg) {
    }

    @Override
    public void handleVerifyStatus(boolean isSuccess, VerifyBean s) {
    }

    @Override
    public void onUnbindAlipay(boolean isSuccess, String errorMsg) {
    }

    @Override
    public void onResetWalletPassword(boolean isSuccess, String errorMsg) {
    }

    @Override
    public void onUpdateWechat(boolean isSuccess) {
    }

    @Override
    public void onBindWechat(boolean isSuccess, String errorMsg) {
    }

    @Override
    public void onUnBindWechat(boolean isSuccess) {
    }

    @Override
    public void onSendMailRes(boolean successStatus, String msg) {
    }

    @Override
    public void hasEmailOrAuth(int status) {
    }

    @Override
    public void onCheckBindMail(int fromType, boolean hasEmail, boolean hasAuth, String email) {
    }

    @Override
    public void onCheckMailCode(boolean successStatus, String msg, String email) {
    }

    @Override
    public void onGetAliPayInfo(boolean successStatus, AlipayInfo alipayInfo, String errorMsg) {
    }

    @Override
    public void onGetAliPayStatus(boolean isSetedSecret, boolean isAuthed, boolean isBand) {
    }

    @Override
    public void onBindAlipay(boolean isSuccess, String errorMsg) {
    }

    @Override
    public void onGetEmail(boolean isSuccess, String email) {
    }

    @Override
    public void onAuthResult(boolean isAuth, AuthResult authResult) {
    }

    @Override
    public void onSaveAlipayInfo(boolean isSuccess, WalletInfoBean walletInfoBean, String msg) {
    }

    @Override
    public void settedSecret2(boolean isSettedSecret, String msg) {
    }
}
