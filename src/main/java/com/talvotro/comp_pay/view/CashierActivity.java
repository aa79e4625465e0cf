/*
 * Cashier screen opened through the router path. It shows the order number and amount from the
 * launching intent, lets the user pick a channel and starts the payment SDK. On creation it reads
 * the extras and asks CashierPresenter which channels the order supports; showSupportPay then
 * shows those rows and preselects one. Pressing pay requests a signed order, and launchSDK hands
 * the resulting payData to PayAction. SDK results arrive through onNewIntent (pay_type 2) or
 * onActivityResult, and actionByPayStatus routes them to a status query, a cancel request or a
 * failure dialog. Every path that closes the screen goes through setResultBack, which returns code
 * 6677 with pay_result and pay_type extras.
 */
package com.talvotro.comp_pay.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvotro.comp_pay.PayAction;
import com.talvotro.comp_pay.R;
import com.talvotro.comp_pay.contract.CashierContract;
import com.talvotro.comp_pay.presenter.CashierPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonDialog;
import com.caldanor.icity.base.view.CommonToolbar;

@Route(path = "/pay/CashierActivity")
public class CashierActivity extends BaseActivity implements CashierContract.View{

    private static final String TAG = "CashierActivity";

    /**
     * Request code that onRequestPermissionsResult reacts to. It is public so other classes can
     * use the same value.
     */
    public static final int PAY_REQUEST = 2345;

    private TextView mTvAmount ;
    private TextView mTvOrderNum ;

    private FrameLayout mFlAli ;
    private FrameLayout mFlWechat ;
    private FrameLayout mFlUnion ;

    private ImageView mIvAli ;
    private ImageView mIvWechat ;
    private ImageView mIvYinlian ;

    /**
     * Selected channel: 1 ali, 2 wechat, 3 union. It starts at 1 to match the initial pay-button
     * label, is passed to every presenter call and is returned as pay_type.
     */
    private int mPayType = 1;
    private String mOrderString ;
    private String mAmountString ;

    private TextView mTvPay ;

    private View lineOne ;
    private View lineTwo ;

    private CashierPresenter mPresenter;

    private DialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_cashier);

        // Order matters here: initView must find the text views before initData writes to them,
        // and initIntent must read the order number before initData starts the channel query.
        initView();
        initIntent();
        initData();
    }


    private void initView(){

        CommonToolbar toolbar = findViewById(R.id.toolbar_cashier);
        toolbar.mTitleTv.setText(ResourcesUtil.getString(this, R.string.pay_cashier));

        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow opens the confirm-leave dialog, the same as the system
                // back key.
                showPayDialog(3);
            }
        });

        mTvAmount = findViewById(R.id.tv_cashier_pay_amount);
        mTvOrderNum = findViewById(R.id.tv_cashier_order_number);

        mFlAli = findViewById(R.id.fl_cashier_ali);
        mFlWechat = findViewById(R.id.fl_cashier_wechat);
        mFlUnion = findViewById(R.id.fl_cashier_yinlian);

        mIvAli = findViewById(R.id.iv_cashier_ali_check);
        mIvWechat = findViewById(R.id.iv_cashier_wechat_check);
        mIvYinlian = findViewById(R.id.iv_cashier_yinlian_check);

        mTvPay = findViewById(R.id.tv_cashier_pay);

        lineOne = findViewById(R.id.line_cashier_one);
        lineTwo = findViewById(R.id.line_cashier_two);

        mFlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayShowByStatus(1);
            }
        });
        mFlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayShowByStatus(2);
            }
        });
        mFlUnion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayShowByStatus(3);
            }
        });

        mTvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay does nothing without an order number. Otherwise it uses the channel from the
                // last row tap or from the preselection in showSupportPay.
                if(!TextUtils.isEmpty(mOrderString)){
                    mPresenter.getOrderWithSign(mOrderString,mPayType);
                }
            }
        });

    }

    private void initIntent() {
        Intent intent = getIntent();
        if(intent != null){
            // Missing extras leave these null. A null amount is concatenated as the text "null" in
            // the labels below.
            mOrderString = intent.getStringExtra("pay_order");
            mAmountString = intent.getStringExtra("pay_amount");
        }
    }

    private void initData() {

        mTvOrderNum.setText(mOrderString);
        mTvAmount.setText(mAmountString + "元");
        mTvPay.setText("支付宝支付"+mAmountString + "元");

        mPresenter = new CashierPresenter(this);
        // The channel query starts only when an order number exists; without one, every row stays
        // as laid out and the toast is shown.
        if(!TextUtils.isEmpty(mOrderString)){
            mPresenter.getSupportPayType(mOrderString);
        }else{
            showMessage("订单号为空");
        }
    }

    /**
     * Records the channel and updates the three check marks and the pay-button label together. A
     * value outside 1 to 3 still changes mPayType but leaves the UI unchanged.
     */
    private void setPayShowByStatus(int payType){

        mPayType = payType;
        switch (payType){
            case 1:
                mIvAli.setImageResource(R.drawable.icon_selected_pay_type);
                mIvWechat.setImageResource(R.drawable.icon_unselected_pay_type);
                mIvYinlian.setImageResource(R.drawable.icon_unselected_pay_type);
                mTvPay.setText("支付宝支付"+mAmountString + "元");
                break;
            case 2:
                mIvAli.setImageResource(R.drawable.icon_unselected_pay_type);
                mIvWechat.setImageResource(R.drawable.icon_selected_pay_type);
                mIvYinlian.setImageResource(R.drawable.icon_unselected_pay_type);
                mTvPay.setText("微信支付"+mAmountString + "元");
                break;
            case 3:
                mIvAli.setImageResource(R.drawable.icon_unselected_pay_type);
                mIvWechat.setImageResource(R.drawable.icon_unselected_pay_type);
                mIvYinlian.setImageResource(R.drawable.icon_selected_pay_type);
                mTvPay.setText("银联支付"+mAmountString + "元");
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null){

            // A missing pay_type defaults to 2, so an intent without it is still handled as a
            // pay_type 2 result.
            int payType = intent.getIntExtra("pay_type",2);

            if(2 == payType ){

                String payResult = intent.getStringExtra("pay_result");
                // pay_result "2" leads to the server status query, "0" to the failure dialog and
                // "1" to the cancel request; any other value is ignored.
                if(!TextUtils.isEmpty(payResult)){
                    //支付结果: 2成功 0失败 1取消
                    if("2".equals(payResult)){
                        actionByPayStatus(0);
                    }else if("0".equals(payResult)){
                        actionByPayStatus(3);
                    }else if("1".equals(payResult)){
                        actionByPayStatus(1);
                    }

                }
            }

        }

    }

    @Override
    public String getTitleName() {
        return "收银台界面";
    }

    @Override
    public void showMessage(String message) {

        UIToolKit.getInstance().showToastShort(this,message);

    }

    @Override
    public void launchSDK(String orderStr) {

        // An empty order string is ignored without any message; otherwise the string and the
        // current mPayType go to PayAction.
        if(!TextUtils.isEmpty(orderStr)){
            PayAction action = new PayAction(this,orderStr,mPayType);
            action.payLaunch();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One denial toast is shown for an empty result array. Otherwise the break limits it to
        // one toast, however many permissions were denied.
        if (requestCode == PAY_REQUEST) {
            if (grantResults.length == 0) {
                showMessage("权限被拒绝！");
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        showMessage("权限被拒绝！");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void showProgressDialog() {

        // The dialog is created once and reused. It is added only when no fragment holds the
        // "loading" tag, it is not already added and isShowDialog is clear.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if(loadingDialog == null){
            loadingDialog = CommonDialog.getInstance(this, 1);
        }

        if (getSupportFragmentManager().findFragmentByTag("loading") == null && !loadingDialog.isAdded() && !isShowDialog) {
            isShowDialog = true;
            getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
        }

    }

    @Override
    public void hideProgressDialog() {
        // Clearing isShowDialog lets the next showProgressDialog add the dialog again.
        // dismissAllowingStateLoss avoids the state-loss exception when the activity's state has
        // already been saved.
        if(loadingDialog != null){
            loadingDialog.dismissAllowingStateLoss();
            isShowDialog = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the user must confirm leaving in the dialog.
        showPayDialog( 3);
    }

    /**
     * from selects the outcome. 3 asks the user to confirm leaving, and leaving returns "1". 1
     * shows a failure notice whose button returns "0". 0 returns "1" at once without a dialog. Any
     * other value does nothing.
     */
    @Override
    public void showPayDialog( int from) {

        PayResultHintDialog.DialogBuilder builder = new PayResultHintDialog.DialogBuilder(this);

        builder.titleBold();

        if(from == 3 ){

            String title = "确定要放弃支付吗？";
            builder.title(title);
            builder.showOneButton(false);
            builder.textColor(R.color.color_666666,R.color.color_FE952C);

            String btnText = "狠心离开";
            builder.button1(btnText, new PayResultHintDialog.OnBtnClickListener() {
                @Override
                public void onClick(PayResultHintDialog dialog) {
                    dialog.dismiss();
                    setResultBack("1");
                    finish();
                }
            });

            String btnText2 = "继续支付";
            builder.button2(btnText2, new PayResultHintDialog.OnBtnClickListener() {
                @Override
                public void onClick(PayResultHintDialog dialog) {
                    dialog.dismiss();
                }
            });

            PayResultHintDialog hintDialog = builder.build();
            // This dialog is shown through the platform fragment manager, while the loading dialog
            // uses the support fragment manager.
            hintDialog.show(getFragmentManager(),"pay_result_hint_dialog");

        }else if( from == 1){

            String title = "支付失败";
            builder.title(title);

            String content = "请重试或使用其它支付方式";
            builder.content(content);
            builder.showOneButton(true);
            builder.textColor(R.color.color_FE952C,0);

            String btnText = "好的";
            builder.button1(btnText, new PayResultHintDialog.OnBtnClickListener() {
                @Override
                public void onClick(PayResultHintDialog dialog) {
                    dialog.dismiss();
                    setResultBack("0");
                    finish();
                }
            });

            PayResultHintDialog hintDialog = builder.build();
            hintDialog.show(getFragmentManager(),"pay_result_hint_dialog");

        }else if ( from == 0 ){

            setResultBack("1");

            finish();

        }

    }

    /**
     * Types 0 and 2 both query the server for the final state, 1 closes the order and 3 shows the
     * failure dialog. For example, an SDK "cancel" arrives as 1 and ends in showPayDialog(0) once
     * the close request returns.
     */
    @Override
    public void actionByPayStatus(int type) {
        if(type == 0){  //支付成功
            mPresenter.getPayStatus(mOrderString,mPayType);
        }else if(type == 1){
            //取消
            mPresenter.cancelPayOrder(mOrderString,mPayType);
        }
        else if(type == 2){

            //其它结果，查询支付结果
            mPresenter.getPayStatus(mOrderString,mPayType);

        }else if( type == 3 ){

            //支付失败
            showPayDialog( 1);
        }
    }

    @Override
    public void showPaySuccess(String time) {
        // The success time is not used: result "2" is returned and the screen finishes.
        setResultBack( "2");
    }

    @Override
    public void showPayException() {
        // Returns "0" and finishes without showing the failure dialog.
        setResultBack( "0");
    }

    @Override
    public void showSupportPay(boolean hasAli, boolean hasWechat, boolean hasUnion) {

        if(hasAli){
            mFlAli.setVisibility(View.VISIBLE);
        }else{
            mFlAli.setVisibility(View.GONE);
        }
        if(hasWechat){
            mFlWechat.setVisibility(View.VISIBLE);
        }else{
            mFlWechat.setVisibility(View.GONE);
        }
        if(hasUnion){
            mFlUnion.setVisibility(View.VISIBLE);
        }else{
            mFlUnion.setVisibility(View.GONE);
        }

        // lineOne is shown when the ali row has another row beside it, and lineTwo when wechat and
        // union are both present; for example, ali plus union shows only lineOne. This method only
        // ever makes lines visible and never hides them.
        if(hasAli&&hasWechat&&hasUnion){
            lineOne.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.VISIBLE);
        }else if((hasAli&&hasWechat)||(hasAli&&hasUnion)){
            lineOne.setVisibility(View.VISIBLE);
        }else if(hasWechat&&hasUnion){
            lineTwo.setVisibility(View.VISIBLE);
        }

        // Preselects the first available channel in the order ali, wechat, union. With none
        // available, mPayType keeps its previous value.
        if(hasAli){
            setPayShowByStatus(1);
        }else if(hasWechat){
            setPayShowByStatus(2);
        }else if(hasUnion){
            setPayShowByStatus(3);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 6666 with result 6677 comes from a screen that already produced a pay_result, so
        // that value is passed back unchanged.
        if ((requestCode == 6666) && (resultCode == 6677)) {

            String msg = data.getStringExtra("pay_result");
            setResultBack( msg);

        }else{

            if (data == null) {
                return;
            }
            if (data.getExtras() == null) {
                return;
            }
            // 支付控件返回字符串:success、fail、cancel
            String str = data.getExtras().getString("pay_result");

            // Matching ignores case. A null or unrecognised string, such as "pending", falls
            // through to type 2 and triggers a status query.
            if ( "success".equalsIgnoreCase(str) ){
                //支付成功
                actionByPayStatus(0);
            }else if ("fail".equalsIgnoreCase(str)){
                //支付失败
                actionByPayStatus(3);
            }
            else if ("cancel".equalsIgnoreCase(str)) {
                //取消支付
                actionByPayStatus(1);
            }else{
                actionByPayStatus(2);
            }

        }
    }

    /**
     * Builds the reply from the given pay_result and the current mPayType, sets result code 6677
     * and finishes, so every caller ends the activity.
     */
    public void setResultBack(String payResult){

        // Logs each returned result at error level under the class tag.
        LogProxy.e(TAG,payResult);

        Intent intent = new Intent();
        intent.putExtra("pay_result",payResult);
        intent.putExtra("pay_type",mPayType);
        setResult(6677,intent);
        finish();

    }

}
