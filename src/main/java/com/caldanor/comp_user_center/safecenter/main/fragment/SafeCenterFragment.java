/*
 * Drives the account security screen: masked phone and email, wallet password state, fingerprint
 * switches, WeChat and Alipay binding rows, and the last login device. The host activity must be a
 * SafeCenterActivity, because the fragment uses its progress dialog and presenter. It must also
 * implement SafeCenterFragmentEventListener, which handles navigation to other screens.
 * onCreateView fires the presenter requests, and their results come back through the public
 * callbacks such as showPersonalDataOfUser, onGetEmail, onBindWechat and onUnbindAlipay, which
 * update the row texts and the binding flags. Binding starts in onClick: Alipay goes through
 * ALiBindCenter to checkAlipayBind, and WeChat goes through the Umeng auth listener to
 * checkWeChatBind. Both then reach the presenter.
 */
package com.caldanor.comp_user_center.safecenter.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.ALiBindCenter;
import com.caldanor.comp_user_center.safecenter.changepwd.SafeCenterLoginActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.comp_user_center.userinfo.InputPasswordDialog;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.comp_user_center.view.GovDirectWindows;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.SetPasswordDialog;
import com.caldanor.icity.ib.fingerprint.FingerprintUserBean;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.VerifyBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 安全中心界面
 */
public class SafeCenterFragment extends BaseFragment implements
        View.OnClickListener, InputPasswordDialog.InputPasswordClickListener, SetPasswordDialog.GoToSafeListener {
    /**
     * Bundle key written by both getInstance factories and read in initView. If the key is absent,
     * the wallet password row is hidden entirely. If present, its boolean picks the set or unset
     * label.
     */
    private static final String KEY_IS_HAVE_WALLET_PASSWORD = "IS_HAVE_WALLET_PASSWORD";
    private static final String KEY_IS_HAVE_PASSWORD = "IS_HAVE_PASSWORD";
    private static final String TAG = "SafeCenterFragment";
    /**
     * UNBIND_TYPE_ALIPAY and UNBIND_TYPE_WECHAT are stored as the tag of the popup's unbind button
     * by unbindWechat. onClick compares them to choose between the Alipay password dialog and
     * presenter.unbindWechat.
     */
    public static final int UNBIND_TYPE_ALIPAY = 120;
    public static final int UNBIND_TYPE_WECHAT = 110;
    /**
     * Request code checked in onActivityResult. Only results carrying it dismiss the set-password
     * dialog and update the wallet password state.
     */
    public static final int GO_TO_SET_PASSWORD = 160;
    private TextView mTvEmail;
    /**
     * Assigned in onAttach by casting the activity, so any other host activity fails there with a
     * ClassCastException.
     */
    private SafeCenterFragmentEventListener listener;
    private AlipayInfo mAlipayInfo;
    private TextView mTvWechat;
    protected GovDirectWindows govDirectWindows;
    private TextView mTvAliPay;
    private TextView mTvWallet;
    private TextView mChangeWalletPassword1;
    /**
     * mAliPayBinded is written by the Alipay status, bind and unbind callbacks. onClick gates the
     * Alipay row on mZfbLogined instead, which is written by showPersonalDataOfUser and onBindAlipay.
     */
    private boolean mAliPayBinded;
    private boolean mZfbLogined;
    /**
     * True once WeChat is known to be bound; while true, clicking the WeChat row does nothing. It
     * is set from server data, from a bind result and cleared on a successful unbind.
     */
    private boolean mWechatLogined;
    private boolean isGetAlipayInfo = false;
    /**
     * One popup shared by the Alipay and WeChat unbind flows. It is created on first use and
     * afterwards reused with a new tag and description.
     */
    private BasePopupWindow mUnbindPopup;
    private UMShareAPI mShareAPI;
    private boolean mCanclick = false;
    private boolean mPaassword = false;
    private ALiBindCenter mALiBindCenter;
    /**
     * Current belief about whether a wallet password exists. It comes from the arguments,
     * setTitle, onHiddenChanged and onActivityResult, and onClick passes it to onSetWalletPassword
     * so the host can choose modify versus first-time set.
     */
    private boolean isHaveWalletPassword;
    private boolean isModify;
    private boolean isFromSetting = false;
    private TextView mTvIcityPw;
    /**
     * Last WeChat auth result handed to checkWeChatBind.
     */
    private Map<String, String> weChatMap;
    private FingerprintUtil mFingerprintUtil;
    private TextView mTvFinger;
    private TextView mTvPhoneNum;
    private SetPasswordDialog dialog;
    private TextView mTvFingerLogin;
    private FingerprintUserBean userBean;
    private LinearLayout mDeviceLayout;
    private TextView mTvDevice;
    private TextView mTvTime;
    private TextView mTvAddress;
    private TextView mTvGovDirect;

    @Override
    public String getTitle() {
        return "安全中心";
    }

    /**
     * Saves the auth map, shows the progress dialog and sends the stored phone number plus the
     * "unionid" entry to the presenter. If the map lacks that key, Map.get yields null and null is
     * sent. The result returns through onBindWechat.
     */
    public void checkWeChatBind(Map<String, String> map) {
        weChatMap = map;
        ((SafeCenterActivity) getActivity()).showProgressDialog();
        String phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        // Only the key names are logged, not the values.
        LogProxy.i(TAG, "checkWechatBind:" + map.keySet());
        ((SafeCenterActivity) getActivity()).presenter.bindWechat(phoneNum, map.get("unionid"));
    }

    /**
     * Reached only from the ALiBindCenter listener when authorization succeeded. It links the
     * Alipay user ID to the logged-in phone number, and the outcome returns through onBindAlipay.
     */
    public void checkAlipayBind(AuthResult authResult) {
        ((SafeCenterActivity) getActivity()).showProgressDialog();
        LogProxy.i(TAG, "checkAlipayBind:" + authResult.toString());
        String phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        ((SafeCenterActivity) getActivity()).presenter.bindAlipay(phoneNum, authResult.getUserId());

    }

    /**
     * Presenter callback for Alipay status. Across the screen, color_666666 marks an unbound or
     * unset state and color_999999 a bound or set one. Only the displayed row and the three flags
     * change here.
     */
    public void onGetAliPayStatus(boolean aliPayBinded, boolean isPassword, boolean canclick) {
        if (!aliPayBinded) {
            mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
            mTvAliPay.setTextColor(getResources().getColor(R.color.color_666666));
        } else {
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
            mTvAliPay.setTextColor(getResources().getColor(R.color.color_999999));
        }
        mAliPayBinded = aliPayBinded;
        mCanclick = canclick;
        mPaassword = isPassword;
    }

    /**
     * The entered password does not come back here; it arrives asynchronously in onPasswordClick
     * because this fragment is the dialog's listener.
     */
    private void inputPassword() {
        InputPasswordDialog dialog = InputPasswordDialog.getInstance();
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "inputPassword");
    }

    /**
     * Sends the typed password to the presenter to unbind Alipay. onUnbindAlipay later hides the
     * progress dialog shown here.
     */
    @Override
    public void onPasswordClick(String psw) {
        ((SafeCenterActivity) getActivity()).showProgressDialog();
        ((SafeCenterActivity) getActivity()).presenter.unbindAliPay(psw);
    }

    /**
     * Called by SetPasswordDialog. It always asks the host for a first-time wallet password set
     * (isModify false), never a modification.
     */
    @Override
    public void onGoToSafeClick() {
        listener.onSetWalletPassword(false);
    }

    /**
     * Callbacks for the Umeng getPlatformInfo request started from the WeChat row in onClick.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            ((SafeCenterActivity) getActivity()).hideProgressDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null result ends the flow silently, with no toast and no bind request.
            if (data == null) {
                return;
            }
            // The bind request goes out before the share config changes, so the config only
            // affects later auth requests.
            checkWeChatBind(data);
            if (mShareAPI == null) {
                mShareAPI = UMShareAPI.get(getActivity());
            }
            // isNeedAuthOnGetUserInfo(true) makes later user-info requests run authorization again
            // instead of reusing an earlier grant.
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(getActivity()).setShareConfig(config);

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getActivity(), "绑定失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            ((SafeCenterActivity) getActivity()).hideProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getActivity(), "取消绑定", Toast.LENGTH_LONG).show();
            ((SafeCenterActivity) getActivity()).hideProgressDialog();
        }
    };

    /**
     * The flag takes the result either way, so a failed bind leaves the row clickable for another
     * attempt. Only the failure branch hides the progress dialog here.
     */
    public void onBindWechat(boolean success, String msg) {
        mWechatLogined = success;
        if (success) {
            UIToolKit.getInstance().showToast(getActivity(), "微信绑定成功");
            mTvWechat.setText(getResources().getString(R.string.user_center_binded));
            mTvWechat.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            UIToolKit.getInstance().showToast(getActivity(), msg);
            ((SafeCenterActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Both mAliPayBinded and the mZfbLogined gate used by onClick take the result here.
     */
    public void onBindAlipay(boolean success, String msg) {
        mAliPayBinded = success;
        mZfbLogined = success;
        if (success) {
            UIToolKit.getInstance().showToast(getActivity(), "支付宝绑定成功");
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
            mTvAliPay.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            UIToolKit.getInstance().showToast(getActivity(), msg);
            ((SafeCenterActivity) getActivity()).hideProgressDialog();
        }
    }

    public void onUpdateWechat(boolean success) {

    }

    /**
     * On failure the row keeps its bound look and mWechatLogined stays as it was. On success the
     * flag is cleared, so the next click on the WeChat row starts binding again.
     */
    public void onUnBindWechat(boolean success) {
        if (!success) {
            UIToolKit.getInstance().showToast(getActivity(), "人气太旺了");
            mTvWechat.setText(getResources().getString(R.string.user_center_binded));
            mTvWechat.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            UIToolKit.getInstance().showToast(getActivity(), "微信解绑成功");
            mTvWechat.setText(getResources().getString(R.string.user_center_un_bind));
            mTvWechat.setTextColor(getResources().getColor(R.color.color_666666));
            mWechatLogined = false;
        }
    }

    /**
     * Failure leaves the email row untouched. An empty address on success shows "not set" in the
     * darker colour, and otherwise the local part is masked.
     */
    public void onGetEmail(boolean isSuccess, String message) {
        if (isSuccess) {
            if (TextUtils.isEmpty(message)) {
                mTvEmail.setText("未设置");
                mTvEmail.setTextColor(getResources().getColor(R.color.color_666666));
            } else {
                String pre = message.split("@")[0];
                String sub = message.split("@")[1];
                StringBuilder last = new StringBuilder();
                for (int j = 0; j < pre.length() - 2; j++) {
                    last.append("*");
                }
                message = pre.substring(0, 1) + last + pre.substring(pre.length() - 1, pre.length()) + "@" + sub;
                mTvEmail.setText(message);
                mTvEmail.setTextColor(getResources().getColor(R.color.color_999999));
            }

        }
    }

    /**
     * The wallet key is written only when both beans are non-null. hasWalletPassword equal to 1
     * means true, and any other value means false. Without the key, initView hides the wallet
     * password row. Arguments are always set, even when empty, which initView relies on.
     */
    public static Fragment getInstance(VerifyBean verifyBean, WalletInfoBean walletInfoBean) {
        Fragment fragment = new SafeCenterFragment();
        Bundle fragmentArgs = new Bundle();
        if (verifyBean != null) {
            if (walletInfoBean != null) {
                if (walletInfoBean.hasWalletPassword == 1) {
                    fragmentArgs.putBoolean(KEY_IS_HAVE_WALLET_PASSWORD, true);
                } else {
                    fragmentArgs.putBoolean(KEY_IS_HAVE_WALLET_PASSWORD, false);
                }
            }
        }
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but only the wallet bean is needed for the key to be
     * written.
     */
    public static Fragment getInstance(WalletInfoBean walletInfoBean) {
        Fragment fragment = new SafeCenterFragment();
        Bundle fragmentArgs = new Bundle();
        if (walletInfoBean != null) {
            if (walletInfoBean.hasWalletPassword == 1) {
                fragmentArgs.putBoolean(KEY_IS_HAVE_WALLET_PASSWORD, true);
            } else {
                fragmentArgs.putBoolean(KEY_IS_HAVE_WALLET_PASSWORD, false);
            }
        }
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Compares the requested title with the wallet-password label text. If they differ, a password
     * is assumed to exist and the title replaces the wallet status text. If they are equal,
     * nothing changes.
     */
    public void setTitle(String titleString) {
        if (!TextUtils.equals(mChangeWalletPassword1.getText().toString(), titleString)) {
            isHaveWalletPassword = true;
            mTvWallet.setText(titleString);
        }
    }

    /**
     * Host binding happens here, before any view exists, so every callback can use listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SafeCenterFragmentEventListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are bound first because the presenter callbacks triggered next write into them. Alipay
     * key info, personal data (device and bindings) and email are then requested asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_safe_center, container, false);
        initView(view);
        ((SafeCenterActivity) getActivity()).presenter.getAlipayKeyInfo();
        ((SafeCenterActivity) getActivity()).presenter.getPersonalDataOfUser();
        String phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            // Masks the middle four digits, for example "13812345678" becomes "138****5678". The
            // substring calls need at least 11 characters.
            phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
            mTvPhoneNum.setText(phoneNum);
        }
        ((SafeCenterActivity) getActivity()).presenter.getEmail();
        mFingerprintUtil = new FingerprintUtil(getActivity());
        userBean = FingerprintUtil.getCurrentUser();
        // intOpen and loginOpen use 0 for off and any other value for on, for fingerprint
        // verification and fingerprint login respectively.
        mTvFinger.setText(userBean.intOpen == 0 ? "未开启" : "已开启");
        mTvFinger.setTextColor(userBean.intOpen == 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_999999));
        mTvFingerLogin.setText(userBean.loginOpen == 0 ? "未开启" : "已开启");
        mTvFingerLogin.setTextColor(userBean.loginOpen == 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_999999));
        mALiBindCenter = new ALiBindCenter(getActivity());
        // Only successful Alipay authorizations are forwarded, to checkAlipayBind. Failures are
        // dropped without a message.
        mALiBindCenter.setAliAuthListener((success, e) -> {
            if (success) {
                checkAlipayBind(e);
            }
        });
        return view;
    }

    /**
     * Binds every row, routes all clicks to onClick, and sets the initial fixed states.
     * getArguments must be non-null, which both getInstance factories guarantee; creating the
     * fragment any other way would fail at the containsKey call.
     */
    private void initView(View view) {
        Bundle arguments = getArguments();
        TextView mChangePassword = view.findViewById(R.id.tv_change_password);
        mChangePassword.setText(getString(R.string.user_center_motify_password));
        mChangeWalletPassword1 = view.findViewById(R.id.tv_change_wallet_password);
        mTvWallet = view.findViewById(R.id.tv_wallet_pw);
        mTvIcityPw = view.findViewById(R.id.tv_icity_password);
        mTvWechat = view.findViewById(R.id.tv_wechat_bind_status);
        View lineBindWechat = view.findViewById(R.id.line_bind_wechat);
        mTvAliPay = view.findViewById(R.id.tv_alpay_bind_status);
        mTvEmail = view.findViewById(R.id.tv_email);
        mTvFinger = view.findViewById(R.id.tv_finger_verify);
        mTvFingerLogin = view.findViewById(R.id.tv_finger_verify_login);
        mTvPhoneNum = view.findViewById(R.id.tv_phone_num);
        mTvDevice = view.findViewById(R.id.tv_device);
        mDeviceLayout = view.findViewById(R.id.device_layout);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvAddress = view.findViewById(R.id.tv_address);
        View lineBindAlipay = view.findViewById(R.id.line_bind_alpay);
        mTvGovDirect = view.findViewById(R.id.tv_gov_direct);
        lineBindAlipay.setOnClickListener(this);
        lineBindWechat.setOnClickListener(this);
        View lineBindMail = view.findViewById(R.id.lin_bind_mail);
        View lineChangePassword = view.findViewById(R.id.line_change_password);
        View lineChangePhone = view.findViewById(R.id.line_change_phone);
        View lineChangeWalletPassword = view.findViewById(R.id.line_change_wallet_password);
        View lineSafeSetting = view.findViewById(R.id.line_safe_setting);
        View lineFingerprint = view.findViewById(R.id.line_fingerprint);
        View lineFingerprintLogin = view.findViewById(R.id.line_fingerprint_login);
        View linePowerManager = view.findViewById(R.id.line_power_manager);
        View fingerLine = view.findViewById(R.id.view_finger_line);
        View lineAccountCancel = view.findViewById(R.id.line_account_cancel);
        View golineAccountCancel = view.findViewById(R.id.line_gov_direct);
        lineBindAlipay.setOnClickListener(this);
        lineBindWechat.setOnClickListener(this);
        lineBindMail.setOnClickListener(this);
        lineFingerprintLogin.setOnClickListener(this);
        lineChangePassword.setOnClickListener(this);
        lineChangePhone.setOnClickListener(this);
        lineChangeWalletPassword.setOnClickListener(this);
        lineSafeSetting.setOnClickListener(this);
        lineFingerprint.setOnClickListener(this);
        linePowerManager.setOnClickListener(this);
        lineAccountCancel.setOnClickListener(this);
        golineAccountCancel.setOnClickListener(this);
        // Devices without usable fingerprint hardware lose both the fingerprint row and its
        // divider. The fingerprint-login row stays visible.
        if (!new FingerprintUtil(getActivity()).isHardwareEnable()) {
            lineFingerprint.setVisibility(View.GONE);
            fingerLine.setVisibility(View.GONE);
        }
        // The app password is always shown as set, regardless of server data.
        mTvIcityPw.setText(R.string.user_center_setted);
        mTvIcityPw.setTextColor(getResources().getColor(R.color.color_999999));

        if (arguments.containsKey(KEY_IS_HAVE_WALLET_PASSWORD)) {
            if (arguments.getBoolean(KEY_IS_HAVE_WALLET_PASSWORD)) {
                isHaveWalletPassword = true;
                mTvWallet.setText(R.string.user_center_setted);
                mTvWallet.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                isHaveWalletPassword = false;
                mTvWallet.setText(R.string.user_center_un_set);
                mTvWallet.setTextColor(getResources().getColor(R.color.color_666666));
            }
        } else {
            lineChangeWalletPassword.setVisibility(View.GONE);
        }

    }

    /**
     * Runs when another fragment in the same activity is swapped out and this one is shown again.
     * Wallet state is re-read from the host, and phone, email and fingerprint states are
     * refreshed, since they may have changed while hidden. Binding rows and the login device are
     * not re-requested here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The host's value wins; the label changes only when it differs from the local flag.
            boolean walletPwd = listener.getWalletIsHavePwd();
            if (walletPwd != isHaveWalletPassword) {
                isHaveWalletPassword = walletPwd;
                mTvWallet.setText(walletPwd ? R.string.user_center_setted : R.string.user_center_un_set);
                mTvWallet.setTextColor(walletPwd ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_666666));
            }

            String phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
                mTvPhoneNum.setText(phoneNum);
            }
            ((SafeCenterActivity) getActivity()).presenter.getEmail();
            mFingerprintUtil = new FingerprintUtil(getActivity());
            userBean = FingerprintUtil.getCurrentUser();
            mTvFinger.setText(userBean.intOpen == 0 ? "未开启" : "已开启");
            mTvFinger.setTextColor(userBean.intOpen == 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_999999));
            mTvFingerLogin.setText(userBean.loginOpen == 0 ? "未开启" : "已开启");
            mTvFingerLogin.setTextColor(userBean.loginOpen == 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One handler serves both the screen rows and the unbind popup's buttons, told apart by view
     * id.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.lin_bind_mail) {
            listener.onBindMailClick();
        } else if (i == R.id.line_change_password) {// 修改密码
            startActivity(new Intent(getActivity(), SafeCenterLoginActivity.class));
        } else if (i == R.id.line_change_phone) {// 修改手机号码
            listener.onChangePhoneClick();
        } else if (i == R.id.line_change_wallet_password) {// 修改钱包密码
            // Passes the current flag so the host opens either the modify flow or the first-time
            // set flow.
            listener.onSetWalletPassword(isHaveWalletPassword);
        } else if (i == R.id.line_safe_setting) {
            listener.onSafeSetting();
        } else if (i == R.id.line_fingerprint) {
            // false opens the general fingerprint-verification setting, and true opens the
            // fingerprint-login setting.
            listener.onFingerprintSetting(false);
        } else if (i == R.id.line_fingerprint_login) {
            listener.onFingerprintSetting(true);
        } else if (i == R.id.line_bind_alpay) {//绑定账号
            // Starts Alipay authorization only when no binding is known. Its result
            // reaches checkAlipayBind through the listener set in onCreateView.
            if (!mZfbLogined) {
                mALiBindCenter.request();
            }
        } else if (i == R.id.line_bind_wechat) {//绑定微信
            if (!mWechatLogined) {
                // Checks that WeChat is installed before requesting platform info; the result
                // arrives in authListener.
                mShareAPI = UMShareAPI.get(getActivity());
                if (mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    UIToolKit.getInstance().showToast(getActivity(), "未安装微信");
                }
            }


        } else if (i == R.id.btn_unbind) {
            // Unbind confirmed in the popup: dismiss it, show progress, then act on the type tag
            // set by unbindWechat. For Alipay the progress dialog is already showing while the
            // password dialog asks for input.
            if (mUnbindPopup != null) {
                mUnbindPopup.dismiss();
            }
            ((SafeCenterActivity) getActivity()).showProgressDialog();
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer) {
                Integer type = (Integer) tag;
                if (type.intValue() == UNBIND_TYPE_ALIPAY) {
                    inputPassword();
                } else if (type.intValue() == UNBIND_TYPE_WECHAT) {
                    ((SafeCenterActivity) getActivity()).presenter.unbindWechat();
                }
            }
        } else if (i == R.id.btn_cancel) {
            if (mUnbindPopup != null) {
                mUnbindPopup.dismiss();
            }
        } else if (i == R.id.line_account_cancel) {
            //注销原因
            ARouter.getInstance().build("/user/WithDrawActivity").navigation(getActivity(), 1099);
        } else if (i == R.id.line_power_manager) {
            // Opens the permission-management web page through ClickHelperUtil, using level 2 and
            // the localized row name as the title.
            IcityBean bean = new IcityBean();
            bean.setType("web");
            bean.setGotoUrl("https://portal.example:8443/icity/apps/standards/license-manage/index.html");
            bean.setLevel(2);
            bean.setName(ResourcesUtil.getString(getActivity(), R.string.user_center_power_manager));
            ClickHelperUtil.getInstance().doJump(bean, false);
        } else if (i == R.id.line_gov_direct) {
            // Also started for a result on the activity, using the same request code as the
            // account-cancel route.
            ARouter.getInstance().build("/user/GovDirectActivity").navigation(getActivity(), 1099);
        }
    }


    /**
     * Always hides the progress dialog first. A failure restores the bound look and flag and shows
     * the server message.
     */
    public void onUnbindAlipay(boolean success, String msg) {
        ((SafeCenterActivity) getActivity()).hideProgressDialog();
        if (success) {
            mAliPayBinded = false;
            mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
            mTvAliPay.setTextColor(getResources().getColor(R.color.color_666666));
            UIToolKit.getInstance().showToastShort(getActivity(), "解绑支付宝成功");
        } else {
            mAliPayBinded = true;
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
            mTvAliPay.setTextColor(getResources().getColor(R.color.color_999999));
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }
    }

    /**
     * Builds or reuses the confirmation popup for unbinding. The type decides the description text
     * and travels as the unbind button's tag to onClick. The popup is anchored to the activity
     * view R.id.ll_main, which the host layout must contain.
     */
    private void unbindWechat(int type) {
        if (mUnbindPopup == null) {
            // First use: inflate the layout and size the popup to the full screen width and parent
            // height.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.user_center_layout_popup_unbind_wechat, null);
            mUnbindPopup = new BasePopupWindow(view, DeviceUtil.getDeviceScreenWidth(getActivity()),
                    ViewGroup.LayoutParams.MATCH_PARENT);

            ColorDrawable cd = new ColorDrawable(0xb0000000);
            TextView descView = view.findViewById(R.id.desc);
            if (type == UNBIND_TYPE_WECHAT) {
                descView.setText(R.string.user_center_unbind_wechat);
            } else if (type == UNBIND_TYPE_ALIPAY) {
                descView.setText(R.string.user_center_unbind_alipay);
            }
            mUnbindPopup.setBackgroundDrawable(cd);
            // The tag is the only channel through which onClick learns which account to unbind.
            view.findViewById(R.id.btn_unbind).setTag(type);
            view.findViewById(R.id.btn_unbind).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            mUnbindPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Dark mode is applied on every show, so a theme change between shows is picked up.
            mUnbindPopup.setDark(mUnbindPopup.getContentView(),SpHelper.getInstance().isDarkMode());

            mUnbindPopup.showAtLocation((View) getActivity().findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            View contentView = mUnbindPopup.getContentView();
            // Without a content view there is nothing to retag, and the popup is not shown.
            if (contentView == null) {
                return;
            }
            View view = contentView.findViewById(R.id.btn_unbind);
            if (view != null) {
                view.setTag(type);
            }
            TextView descView = contentView.findViewById(R.id.desc);
            if (type == UNBIND_TYPE_WECHAT) {
                descView.setText(R.string.user_center_unbind_wechat);
            } else if (type == UNBIND_TYPE_ALIPAY) {
                descView.setText(R.string.user_center_unbind_alipay);
            }

            // Outside-touch dismissal and focus are set only on the reuse path.
            mUnbindPopup.setOutsideTouchable(true);
            mUnbindPopup.setFocusable(true);
            ColorDrawable cd = new ColorDrawable(0xb0000000);

            mUnbindPopup.setBackgroundDrawable(cd);
            mUnbindPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mUnbindPopup.setDark(mUnbindPopup.getContentView(),SpHelper.getInstance().isDarkMode());

            mUnbindPopup.showAtLocation((View) getActivity().findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // update() after showing applies the changed window flags to the already created
            // popup.
            mUnbindPopup.update();
        }

    }

    /**
     * Handles only GO_TO_SET_PASSWORD. A successful result marks the wallet password as set. Any
     * other result clears mPaassword only if no password was known, so a cancelled modification
     * keeps the existing set state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_TO_SET_PASSWORD) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (resultCode == Activity.RESULT_OK) {
                mPaassword = true;
                isHaveWalletPassword = true;
                mTvWallet.setText(R.string.user_center_setted);
                mTvWallet.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                if (!isHaveWalletPassword) {
                    mPaassword = false;
                }
            }

        }
    }

    /**
     * The last-login block is shown only when model, location and time are all non-empty;
     * otherwise it is hidden. A null bean also hides it and leaves the binding rows and flags
     * untouched.
     */
    public void showPersonalDataOfUser(boolean success, UserPersonalBean userPersonalBean) {
        if (userPersonalBean != null && userPersonalBean.custRecentlyLoginInfo != null) {
            if (!TextUtils.isEmpty(userPersonalBean.custRecentlyLoginInfo.getLastLoginModel())
                    && !TextUtils.isEmpty(userPersonalBean.custRecentlyLoginInfo.getLastLoginLocation())
                    && !TextUtils.isEmpty(userPersonalBean.custRecentlyLoginInfo.getLastLoginTime())) {
                mDeviceLayout.setVisibility(View.VISIBLE);
                mTvTime.setText(userPersonalBean.custRecentlyLoginInfo.getLastLoginTime());
                mTvAddress.setText(userPersonalBean.custRecentlyLoginInfo.getLastLoginLocation());
                mTvDevice.setText(userPersonalBean.custRecentlyLoginInfo.getLastLoginModel());
            } else {
                mDeviceLayout.setVisibility(View.GONE);
            }

        } else {
            mDeviceLayout.setVisibility(View.GONE);
        }
        if (userPersonalBean != null) {
            // Server values overwrite any local binding flags. These are the flags onClick uses to
            // decide whether tapping a row starts binding.
            mWechatLogined = userPersonalBean.isBindingWx;
            mZfbLogined = userPersonalBean.isBindingZfb;

            if (mWechatLogined) {
                mTvWechat.setText(getResources().getString(R.string.user_center_binded));
                mTvWechat.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                mTvWechat.setText(getResources().getString(R.string.user_center_un_bind));
                mTvWechat.setTextColor(getResources().getColor(R.color.color_666666));
            }
            if (mZfbLogined) {
                mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
                mTvAliPay.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
                mTvAliPay.setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
    }

    /**
     * Returns the class tag as the view name.
     */
    @Override
    public String getViewName() {
        return TAG;
    }

    public void settedSecret2(boolean verifyOldSecret, String msg) {

    }

    /**
     * Contract the host activity must implement. onHiddenChanged treats getWalletIsHavePwd as the
     * source of truth when the fragment reappears, and the other methods open the screens behind
     * the rows.
     */
    public interface SafeCenterFragmentEventListener {
        void onChangePhoneClick();

        void onBindMailClick();

        void onSafeSetting();

        void onFingerprintSetting(boolean isLogin);

        void onSetWalletPassword(boolean isModify);

        boolean getWalletIsHavePwd();
    }
}
