/*
 * Receives WeChat payment callbacks and forwards the outcome to the cashier screen. `onCreate` and
 * `onNewIntent` hand the intent to `IWXAPI`, which calls back `onResp`. Success, cancel and
 * general error become `pay_result` "2", "1" and "0" with `pay_type` 2. A loading dialog stays up
 * until a delayed task hides it and finishes the activity two seconds later. Other error codes
 * leave the activity and its dialog open.
 */
package com.caldanor.icity.dazhousc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonDialog;
import com.caldanor.icity.dazhousc.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntry";
    private IWXAPI mApi;
    private DialogFragment loadingDialog;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_activity_wxpay_entry);

        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        mApi.handleIntent(getIntent(), this);
        // The dialog is shown even when `handleIntent` already answered, because the close is only
        // posted and runs two seconds later.
        showProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = CommonDialog.getInstance(this, 1);
        }
        // Three guards keep a second copy from being added: the tag lookup, `isAdded`, and the
        // `isShowDialog` flag. `commitAllowingStateLoss` avoids the exception after state is
        // saved.
        if (getSupportFragmentManager().findFragmentByTag("loading") == null && !loadingDialog.isAdded() && !isShowDialog) {
            isShowDialog = true;
            getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
        }
    }

    @Override
    public void hideProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the flag lets a later call show the dialog again.
            isShowDialog = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Updating the stored intent keeps `getIntent()` current when the running activity gets a
        // new callback.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp.errCode);
        // For example, `ERR_USER_CANCEL` sends `pay_result` "1", then schedules the close.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ARouter.getInstance().build("/pay/CashierActivity")
                        .withInt("pay_type", 2)
                        .withString("pay_result", "2")
                        .navigation();
                dismissActivity();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ARouter.getInstance().build("/pay/CashierActivity")
                        .withInt("pay_type", 2)
                        .withString("pay_result", "1")
                        .navigation();
                dismissActivity();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                ARouter.getInstance().build("/pay/CashierActivity")
                        .withInt("pay_type", 2)
                        .withString("pay_result", "0")
                        .navigation();
                dismissActivity();
                break;
            // Codes such as a denied auth start no navigation and never schedule the close.
            default:
                break;
        }
    }

    private void dismissActivity() {
        // Each call replaces `mHandler`, so `onDestroy` clears only the latest handler's pending
        // tasks.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing pending tasks keeps the delayed hide and finish from running after the
            // activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public String getTitleName() {
        return "微信支付回调页面";
    }
}
