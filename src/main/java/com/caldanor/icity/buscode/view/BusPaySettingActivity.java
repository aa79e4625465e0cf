/*
 * Screen for bus-ride QR code payment settings. It sends taps to wallet-password reset, card
 * management and password-free payment, and opens a centered popup that asks for the payment
 * password before closing QR payment. The activity is the only click listener for both its own
 * layout and the popup's views, so onClick dispatches on the view id. The popup constructor stores
 * its password field and eye toggle in the activity's fields, which onClick reads later.
 * Submitting hands the password to the presenter, which answers through onCloseQRCode; on success
 * the popup closes and the screen finishes.
 */
package com.caldanor.icity.buscode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.contract.BusPaySettingContract;
import com.caldanor.icity.buscode.presenter.BusPaySettingPresenter;
import com.caldanor.icity.ib.IcityToast;

/**
 * 乘车码支付设置
 */
public class BusPaySettingActivity extends BaseActivity implements View.OnClickListener, BusPaySettingContract.BusPaySettingView {

    /**
     * Created in onCreate and bound to this view; after closeQRCode is requested, the answer comes
     * back through onCloseQRCode.
     */
    private BusPaySettingPresenter mBusPaySettingPresenter;
    /**
     * A new window replaces this on every close-QR tap, so button_know and a successful close only
     * dismiss the latest one.
     */
    private CloseQRCodeWindow mCloseQRCodeWindow;

    /**
     * Assigned by the popup constructor and null until showCloseQRCode first runs, which is why
     * every use checks for null.
     */
    private EditText mPwdEt;
    private TextView mShowPwdBtn;
    /**
     * True while the password is masked; it flips after each eye tap so the next tap does the
     * opposite.
     */
    private boolean isHidden = true;

    /**
     * Request code passed when starting the password-free payment screen.
     */
    private final int NO_SECURITY_SETTING = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_pay_setting);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        findViewById(R.id.wallet_setting).setOnClickListener(this);
        findViewById(R.id.no_security_setting).setOnClickListener(this);//免密支付
        findViewById(R.id.close_qrcode_setting).setOnClickListener(this);//关闭二维码支付
        findViewById(R.id.card_manager).setOnClickListener(this);//卡管理
        mBusPaySettingPresenter = new BusPaySettingPresenter();
        mBusPaySettingPresenter.bindView(this);
    }

    @Override
    public String getTitleName() {
        return getString(R.string.bus_pay_setting);
    }

    @Override
    public void onClick(View view) {
        // Ids from the popup arrive here too, because the popup registers this activity as their
        // listener.
        int id = view.getId();
        if (id == R.id.iv_common_back) {
            onBackPressed();
        } else if (id == R.id.wallet_setting) {
            ARouter.getInstance().build("/user/ForgetWalletPasswordActivity").withBoolean("forget", true).navigation();
        } else if (id == R.id.card_manager) {
            Intent intent = new Intent(BusPaySettingActivity.this, BankCardsActivity.class);
            startActivity(intent);
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面卡管理点击量");
        } else if (id == R.id.button_know) {
            if (mCloseQRCodeWindow != null) {
                mCloseQRCodeWindow.dismiss();
            }
        } else if (id == R.id.forget_password) {
            ARouter.getInstance().build("/user/ForgetWalletPasswordActivity").withBoolean("forget", true).navigation();
        } else if (id == R.id.setting_security) {
            // Submit only exists inside the popup, but this guard stops a null dereference if the
            // field was never inflated.
            if (mPwdEt == null) {
                return;
            }
            // This is the payment password typed into the popup; empty text sends no request and
            // shows a toast instead.
            String phone = mPwdEt.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                // The progress dialog stays up until onCloseQRCode hides it, whether the call
                // succeeds or fails.
                showProgressDialog();
                mBusPaySettingPresenter.closeQRCode(phone);
            } else {
                IcityToast.getInstance().showToastShort(BusPaySettingActivity.this, "支付密码不能为空");
            }
        } else if (id == R.id.no_security_setting) {//免密支付设置
            Intent intent = new Intent(BusPaySettingActivity.this, NoSecurityActivity.class);
            startActivityForResult(intent, NO_SECURITY_SETTING);

        } else if (id == R.id.close_qrcode_setting) {
            showCloseQRCode();

        } else if (id == R.id.et_showpwd) {
            //控制是否显示明文，如果显示，就隐藏
            if (isHidden) {
                Drawable drawable = getResources().getDrawable(R.drawable.bus_icon_eye_open);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are fixed first at 18dp by 13dp, converted to pixels.
                drawable.setBounds(0, 0, DeviceUtil.dpTopx(BusPaySettingActivity.this, 18), DeviceUtil.dpTopx(BusPaySettingActivity.this, 13));

                if (mShowPwdBtn != null) {
                    mShowPwdBtn.setCompoundDrawables(drawable, null, null, null);
                }
                if (mPwdEt != null) {
                    // HideReturnsTransformationMethod shows the characters as typed, while
                    // PasswordTransformationMethod in the other branch masks them.
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.bus_icon_eye_close);
                drawable.setBounds(0, 0, DeviceUtil.dpTopx(BusPaySettingActivity.this, 18), DeviceUtil.dpTopx(BusPaySettingActivity.this, 13));

                if (mShowPwdBtn != null) {
                    mShowPwdBtn.setCompoundDrawables(drawable, null, null, null);
                }
                if (mPwdEt != null) {
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
            // 切换状态
            isHidden = !isHidden;

            if (mPwdEt != null) {
                mPwdEt.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mPwdEt.getText();
                if (charSequence != null) {
                    // EditText text is Editable, which is Spannable, so the cast holds; with 6
                    // characters typed, the cursor goes to index 6 and typing continues at the
                    // end.
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showCloseQRCode() {

        // Each call builds and inflates a fresh window, which reassigns mPwdEt and mShowPwdBtn, so
        // earlier typed text is not carried over.
        mCloseQRCodeWindow = new CloseQRCodeWindow(this);

        // Anchoring to the decor view centers the popup over the whole activity window.
        mCloseQRCodeWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Non-static inner class so it can write the activity's fields and register the activity as
     * the click listener.
     */
    public class CloseQRCodeWindow extends PopupWindow {
        public CloseQRCodeWindow(Context context) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            // Focusable lets the password field take keyboard input, and the non-null background
            // lets outside touches dismiss the popup.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dims the activity window to 0.2 alpha while the popup is shown; the dismiss listener
            // restores it to 1.
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_close_qrcode, null, false);
            mPwdEt = view.findViewById(R.id.et_pwd);
            mShowPwdBtn = view.findViewById(R.id.et_showpwd);
            view.findViewById(R.id.et_showpwd).setOnClickListener(BusPaySettingActivity.this);
            view.findViewById(R.id.button_know).setOnClickListener(BusPaySettingActivity.this);
            view.findViewById(R.id.setting_security).setOnClickListener(BusPaySettingActivity.this);
            view.findViewById(R.id.forget_password).setOnClickListener(BusPaySettingActivity.this);
            setContentView(view);
            // Runs on every dismissal, whether from an outside tap, back, button_know or a
            // successful close, so dimming and the keyboard are always cleaned up.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                    hideInputMethod();
                }
            });
            // Resize mode lets the keyboard shrink the layout instead of covering the password
            // field.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onCloseQRCode(boolean result, String msg) {
        // The presenter calls this with the close result; the dialog shown on submit is hidden
        // first in both cases.
        hideProgressDialog();
        if (result) {
            if (mCloseQRCodeWindow != null) {
                mCloseQRCodeWindow.dismiss();
            }
            // After success the screen ends and the toast is shown from the finishing activity.
            finish();
            IcityToast.getInstance().showToastShort(BusPaySettingActivity.this, "二维码支付已关闭");
        } else {
            // On failure the popup stays open with the typed password, so the user can retry; msg
            // is shown unchanged.
            IcityToast.getInstance().showToastShort(BusPaySettingActivity.this, msg);
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Sets alpha on the whole activity window, from 0 for fully transparent to 1 for opaque;
        // 0.2f leaves it at 20 percent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
