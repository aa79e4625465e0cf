package com.caldanor.comp_user_center.safecenter;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.icity.base.mmkv.SpHelper;

/**
 * 设置/修改钱包密码前的手机验证：验证码发到本人手机（钱包验证码），校验通过后设置新的钱包密码，
 * 设好后以 RESULT_OK 返回
 */
@Route(path = "/wallet/WalletPsdPhoneCheckActivity")
public class WalletPsdPhoneCheckActivity extends VerifyCodeActivity {
    private static final int REQ_SET_WALLET_PASSWORD = 161;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isForWalletPsd", true)
                .putExtra("emsType", "updatePassword")
                .putExtra("sendToNo", SpHelper.getInstance().getUserInfoBean().getPhoneNum());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVerifyWalletCodeResult(boolean flag, String msg) {
        if (!flag) {
            super.onVerifyWalletCodeResult(false, msg);
            return;
        }
        hideLoadingDialog();
        Intent intent = new Intent(this, SafeCenterActivity.class);
        intent.putExtra(SafeCenterActivity.KEY_IS_FROM_WALLET, true);
        startActivityForResult(intent, REQ_SET_WALLET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SET_WALLET_PASSWORD) {
            setResult(resultCode);
            finish();
        }
    }
}
