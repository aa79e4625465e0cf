/*
 * A bottom-anchored sheet that reads a wallet password and sends it to ConfirmPasswordPresenter.
 * What it does with the password depends on the Serializable "bean" extra: it confirms an
 * ExcessBean consumption or fetches a bus code for a BusCodeStatusBean. A progress dialog is shown
 * before each request, and the presenter replies through onConfirmConsume or onGetBusCode, which
 * first hide that dialog. A bus-code reply can start AliFaceActivity under request 1122, and
 * onActivityResult then repeats the bus-code request with the returned token. The locked state
 * empties the field and caps its length at zero.
 */
package com.caldanor.icity.buscode.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.IpUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.contract.ConfirmPasswordContract;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;
import com.caldanor.icity.buscode.model.ExcessBean;
import com.caldanor.icity.buscode.presenter.ConfirmPasswordPresenter;
import com.caldanor.icity.buscode.widght.PasswordView;
import com.caldanor.icity.ib.IcityToast;

import java.io.Serializable;

@Route(path = "/bus/ConfirmPasswordActivity")
public class ConfirmPasswordActivity extends Activity implements ConfirmPasswordContract.ConfirmPasswordView{

    private static final String TAG = "commentActivity";
    private PasswordView passwordView;
    private ConfirmPasswordPresenter mConfirmPasswordPresenter;
    /**
     * Gates reopening the keyboard in onResume; it is cleared once the face screen is launched, so
     * returning from it does not pop the keyboard again.
     */
    private boolean show=true;
    private LinearLayout mErrorLayout;
    private TextView mErrorTimes;
    /**
     * At most one of these two is set by setListener, chosen by the runtime type of the "bean"
     * extra; the non-null one decides which presenter call onSuccess makes.
     */
    private ExcessBean mExcessBean;
    private BusCodeStatusBean mBusCodeStatusBean;
    /**
     * False means input is locked from the start. For an ExcessBean it comes from the "password"
     * extra, defaulting to true; for a BusCodeStatusBean it comes from isPayPasswordCheckResult.
     */
    private boolean mPassword;

    private Dialog dialog;
    private ImageView progressView;
    /**
     * Shared by every dialog built by getDialog; frames are added only while it is empty, so they
     * are loaded once per activity.
     */
    private AnimationDrawable anim=new AnimationDrawable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_activity_pay_password);
        // Created before setListener so the input callback never sees a null presenter.
        mConfirmPasswordPresenter = new ConfirmPasswordPresenter(this);
        initView();
        setListener();
    }

    /**
     * Resizes the activity's own window into a 210dp-tall, full-width panel at the bottom of the
     * screen over a half-dimmed backdrop.
     */
    private void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height= DeviceUtil.dpTopx(this,210);
        params.width = (int)(DeviceUtil.getDeviceScreenWidth(this)*1.0);
        params.dimAmount=0.5f;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (show && passwordView!=null) {
            passwordView.showSoftInput();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConfirmPasswordPresenter.unSubscribe();
    }
    /**
     * Reads the launch intent, then binds the cancel, forgot-password and input handlers. An
     * intent without an ExcessBean or BusCodeStatusBean under "bean" finishes the activity and
     * returns before any view is looked up.
     */
    private void setListener(){
        Intent intent = getIntent();
        if(intent!=null){
            Serializable bean = intent.getSerializableExtra("bean");
            if(bean instanceof ExcessBean) {
                mExcessBean=(ExcessBean) bean;
                mPassword = intent.getBooleanExtra("password",true);
            }else if(bean instanceof BusCodeStatusBean){
                mBusCodeStatusBean=(BusCodeStatusBean) bean;
                mPassword = ((BusCodeStatusBean) bean).isPayPasswordCheckResult();
            }else{
                finish();
                return;
            }
        }else{
            finish();
            return;
        }

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorTimes = findViewById(R.id.bus_error_time);
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.bus_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wallet password reset screen through ARouter with forget=true; this
                // sheet stays open underneath it.
                ARouter.getInstance().build("/user/ForgetWalletPasswordActivity").withBoolean("forget",true).navigation();
            }
        });

        passwordView = findViewById( R.id.password_view);
        passwordView.setOnInputListener(new PasswordView.OnInputListener() {
            @Override
            public void onSuccess(String password) {
                // An empty password only raises a toast and sends no request.
                if(!TextUtils.isEmpty(password)){
                    if(mExcessBean!=null) {
                        showProgressDialog();
                        mConfirmPasswordPresenter.confirmConsume(password, mExcessBean.getQrNo(),mExcessBean.getVoucherNum(), mExcessBean.getUpReserved(), mExcessBean.getReqReserved(), mExcessBean.getUniqueId());
                    }else if( mBusCodeStatusBean!=null){
                        // Location goes out as one "latitude,longitude" string, e.g. 36.65 and
                        // 117.12 become "36.65,117.12"; the last argument, the verification token,
                        // is null on this first attempt.
                        double latitude = BaseApplication.getUserInfo().getLatitude();
                        double longitude = BaseApplication.getUserInfo().getLongitude();

                        String ipAddress = IpUtils.getIPAddress(ConfirmPasswordActivity.this);
                        showProgressDialog();
                        mConfirmPasswordPresenter.getBusCode(mBusCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                                ipAddress, password, latitude + "," + longitude, null);
                    }
                }else{
                    IcityToast.getInstance().showToastShort(ConfirmPasswordActivity.this,"钱包密码不能为空");
                }
            }

            @Override
            public void onInput() {

            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        });
        passwordView.showSoftInput();
        // When locked, the keyboard is still shown, but reSet empties the field and a zero-length
        // filter rejects every keystroke, so no password can be typed.
        if(!mPassword){
            mErrorLayout.setVisibility(View.VISIBLE);
            if(mErrorTimes!=null){
                mErrorTimes.setText("密码错误已达3次，请在24小时后重试！");
            }
            if(passwordView!=null && passwordView.et_code!=null){
                passwordView.reSet();
                passwordView.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
            }
        }
    }

    @Override
    public void onGetBusCode(int resultCode, BusCodeStatusBean busCodeStatusBean, BusCodeBean busCodeBean,String message) {
        hideProgressDialog();
        // The dialog was hidden above, before any branch, so it never stays up after a reply
        // whatever the code.
        switch (resultCode){
            case 130:
                IcityToast.getInstance().showToastShort(this,"未登录");
                break;
            // Returns both beans to the caller with RESULT_OK and closes the sheet.
            case 140:
                Intent intent = new Intent();
                intent.putExtra("busCodeStatusBean", busCodeStatusBean);
                intent.putExtra("busCodeBean", busCodeBean);
                intent.getBooleanExtra("result", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 340:
                // The reply message is forwarded as the "password" extra to the face screen; show
                // is cleared first so onResume will not reopen the keyboard behind it.
                show = false;
                /**
                 * 人脸识别
                 */
                Intent face = new Intent(this,AliFaceActivity.class);
                face.putExtra("password",message);
                face.putExtra("bean",busCodeStatusBean);
                startActivityForResult(face,1122);

                break;
            // Formats bus_password_hint_1 with the order number from busCodeBean; with no
            // busCodeBean the banner becomes visible but keeps its previous text.
            case 230:
                IcityToast.getInstance().showToastShort(this,message);
                mErrorLayout.setVisibility(View.VISIBLE);
                if(busCodeBean!=null) {
                    String orderNo = busCodeBean.getOrderNumber();
                    String hint =String.format(getString(R.string.bus_password_hint_1), orderNo);

                    mErrorTimes.setText(hint);
                }
                break;
            // Same lock as the start-up case in setListener, but the banner shows the server
            // message.
            case 210:
                mErrorLayout.setVisibility(View.VISIBLE);
                if(mErrorTimes!=null){
                    mErrorTimes.setText(message);
                }
                if(passwordView!=null && passwordView.et_code!=null){
                    passwordView.reSet();
                    passwordView.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
                }
                break;
            // Any other code shows the message, or a fixed fallback text when it is empty.
            default:
                IcityToast.getInstance().showToastShort(this,TextUtils.isEmpty(message)?"人气太旺了":message);
                break;
        }
    }

    /**
     * Only request 1122 is handled. A cancelled or data-less face result closes this sheet as
     * well; an OK result with result=false does nothing and leaves the sheet open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1122){
            if(resultCode==RESULT_OK && data!=null) {
                boolean result = data.getBooleanExtra("result", false);
                String verifyToken = data.getStringExtra("id");
                String password = data.getStringExtra("password");
                // The bean comes back from the face screen rather than from mBusCodeStatusBean,
                // and the returned "id" is sent as the verification token.
                BusCodeStatusBean bean = (BusCodeStatusBean) data.getSerializableExtra("bean");
                if (result) {
                    showProgressDialog();
                    double latitude = BaseApplication.getUserInfo().getLatitude();
                    double longitude = BaseApplication.getUserInfo().getLongitude();

                    String deviceId = SpHelper.getInstance().readStringPreference("DEVICE_ID");
                    String ipAddress = IpUtils.getIPAddress(this);
                    // An empty returned password is turned into null before the retry.
                    mConfirmPasswordPresenter.getBusCode(bean, deviceId, ipAddress, TextUtils.isEmpty(password)?null:password, latitude + "," + longitude, verifyToken);
                }
            }else{
                finish();
            }

        }


    }

    /**
     * Unlike onGetBusCode, code 230 here formats the hint with msg itself and skips the hint when
     * msg is empty; 140 just closes with a toast.
     */
    @Override
    public void onConfirmConsume(int type, String msg) {
        hideProgressDialog();
        switch (type) {
            case 140:
                finish();
                IcityToast.getInstance().showToastShort(this,"成功");
                break;
            case 230:
                IcityToast.getInstance().showToastShort(this,"密码错误");
                mErrorLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    String hint =String.format(getString(R.string.bus_password_hint_1), msg);
                    mErrorTimes.setText(hint);
                }
                break;
            case 210:
                mErrorLayout.setVisibility(View.VISIBLE);
                if (mErrorTimes != null) {
                    mErrorTimes.setText(msg);
                }
                if (passwordView != null && passwordView.et_code != null) {
                    passwordView.reSet();
                    passwordView.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
                }
                break;
            default:
                IcityToast.getInstance().showToastShort(this, "人气太旺了");
                break;
        }
    }

    /**
     * The dialog is built lazily on first use and then reused; an already visible dialog is not
     * shown again, so repeated requests do not stack dialogs.
     */
    public void showProgressDialog() {
        if (isDestroyed() || isFinishing()) return;
        if (dialog == null)
            dialog = getDialog();
        if (!dialog.isShowing())
            dialog.show();
    }

    public void hideProgressDialog() {
        if (isDestroyed()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Each call creates a new Dialog and rebinds progressView to its image, so startAnim and
     * stopAnim act on the latest dialog's view. The window starts 48dp below the top and spans the
     * full width. Its height is screen minus status bar minus the same 48dp, e.g. 2340 - 80 - 144
     * = 2116 px at 3x density.
     */
    public Dialog getDialog() {
        LogProxy.i(TAG, "onCreateDialog: ");
        Dialog dialog = new Dialog(this, com.caldanor.icity.base.R.style.common_dialog);
        dialog.setOnDismissListener(dialog1 -> stopAnim());
        View v = LayoutInflater.from(this).inflate(com.caldanor.icity.base.R.layout.layout_common_dialog, null);
        progressView = v.findViewById(com.caldanor.icity.base.R.id.img_progress);
        if (anim.getNumberOfFrames() == 0) {
            // Loads drawables mbloading1 through mbloading41 by name at 38 ms each, about 1.56 s
            // per loop; setOneShot(false) repeats the loop until stopAnim.
            for (int i=1;i<42;i++) {
                int resId = getResources().getIdentifier("mbloading" + i, "drawable", getPackageName());
                Drawable drawable = getResources().getDrawable(resId);
                anim.addFrame(drawable, 38);
            }
            anim.setOneShot(false);
        }
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialog1 -> startAnim());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = DeviceUtil.dpTopx(this,48);
        layoutParams.width = DeviceUtil.getDeviceScreenWidth(this);
        layoutParams.height = DeviceUtil.getDeviceScreenHeight(this) - DeviceUtil.getStatusBarHeight(this)-
                DeviceUtil.dpTopx(this,48);
        LogProxy.i(TAG, "onCreateDialog: "+layoutParams.x+"============"+layoutParams.y);
        window.setAttributes(layoutParams);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the window behind
        // it, and setCanceledOnTouchOutside(false) keeps those touches from dismissing it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//不变暗;
        return dialog;
    }

    /**
     * Driven by the dialog's show listener; stopAnim is driven by its dismiss listener, so the
     * animation runs only while the dialog is visible.
     */
    private void startAnim() {
        if (anim != null) {
            anim.start();
            progressView.setImageDrawable(anim);
        }
    }

    private void stopAnim() {
        if (anim != null) {
            anim.stop();
            progressView.setImageDrawable(null);
        }
    }
}
