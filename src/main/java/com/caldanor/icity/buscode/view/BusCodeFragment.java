/*
 * Runs the transit payment code screen. It switches between overlays for signed out, not verified,
 * not opened, network error and a live QR code, based on the result codes that BusCodePresenter
 * sends back through the BusCodeView callbacks. Clicks and lifecycle events call presenter methods
 * such as initBusCode, openBusCode, getBusCode, getBankCards and getBindBankCardsUrl. Their
 * callbacks then draw a code, change overlays, or launch login, face verification, password or
 * card-binding screens, whose results come back through onActivityResult or onLoginStateChanged
 * and carry the flow on. The shared flags canRefresh, canNext and isFirst decide whether coming
 * back to the screen reloads the code and in which init mode. The socket link, auto refresh and
 * the window's secure flag follow the two visibility flags mShow and mShow2.
 */
package com.caldanor.icity.buscode.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.client.android.CodeUtils;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.IpUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.buscode.BusCodeSocketHelper;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.adapter.BankAdapter;
import com.caldanor.icity.buscode.contract.BusCodeContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;
import com.caldanor.icity.buscode.model.ExcessBean;
import com.caldanor.icity.buscode.presenter.BusCodePresenter;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class BusCodeFragment extends BaseFragment implements View.OnClickListener, BusCodeContract.BusCodeView, LoginUtil.LoginStateWatcher, BankAdapter.OnItemClickListener, CodeFragment.OnShow, LoginUtil.AuthStateWatcher {
    private final String TAG = BusCodeFragment.class.getName();
    /**
     * The ViewStub fields are inflated lazily the first time their overlay is shown. The matching
     * View fields stay null until then, which is how the show methods tell whether inflation has
     * already happened.
     */
    private ViewStub mUnLogin;
    private View mUnLoginView;
    private ViewStub mUnAuth;
    private View mUnAuthView;
    private View mNetError;
    private View mNoBusCode;
    private ImageView mBuscodeIcon;
    private TextView mPayCodeDesc;
    private View mRefreshIcon;
    private TextView mOpenBtn;
    /**
     * State of the agreement checkbox, starting checked. The open_code click refuses to go on
     * while it is false, and each tap on agreement_button flips it and swaps the image.
     */
    private boolean agreeMent = true;
    private BusCodePresenter mBusCodePresenter;
    private RotateAnimation rotateAnimation;
    private TestPopupWindow mMoreInfo;
    private NoticeWindow mNoticeWindow;
    private ViewStub mNoBusCodeViewStub;
    private ImageView mMoreInfoIv;
    /**
     * Latest status received from the presenter, overwritten on every onGetBusCode and
     * showSuccessPaycode. onItemClick edits its card fields, and showBankCards and the ExcessBean
     * password path read it, so they need an earlier callback to have set it.
     */
    private BusCodeStatusBean mBusCodeStatusBean;
    /**
     * True until a code has been shown once. While it is true, reloads and the post-login flow
     * call initBusCode(true) instead of initBusCode(false). It is reset in onViewCreated and
     * cleared in showSuccessPaycode.
     */
    private boolean isFirst = true;
    /**
     * Last code drawn. The bus_code_iv click passes its icon url and qrNo to PayCodeFragment, so
     * that click does nothing until showSuccessPaycode has run.
     */
    private BusCodeBean mBusCodeBean;
    private NoSecurityWindow mNoSecurityWindow;
    /**
     * Message kept from the 340 branch of onGetBusCode.
     */
    private String mMsg;
    private BankCardsPopupWindow mBankCardsPopupWindow;
    private TextView mBankName;
    private TextView mBankNum;
    private ImageView mBankIcon;
    private ViewStub mNetErrorNetError;
    /**
     * Time of the last successful code display, in milliseconds. The tv_refresh click is ignored
     * within 3000 ms of it.
     */
    private long mPreTime;
    private ImageView mAgreeMentButton;
    private LinearLayout mDescLayout;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     * ConfirmPasswordActivity uses the literal 1122 instead.
     */
    private static final int SET_PASSOWRD = 666;
    private static final int REQUEST_FACE = 777;
    private static final int BIND_BANK_CARD = 999;
    /**
     * Set true only when onInitBusCode gets 140 for a face-verified user. It makes the open_code
     * button re-run initBusCode(true) instead of openBusCode.
     */
    private boolean mOpenStatus = false;

    /**
     * Set just before sending the user to the login screen, so that onLoginStateChanged carries
     * the flow on after login. It is cleared when consumed and on every resume or visibility
     * change.
     */
    private boolean canNext = false;
    /**
     * mShow comes from setUserVisibleHint and mShow2 from the CodeFragment.OnShow userVisible
     * callback. onResume, onStop and onLoginStateChanged touch the socket only when both are true.
     */
    private boolean mShow = false;
    private boolean mShow2 = false;
    /**
     * Decides whether the next onResume or visibility callback calls initBusCode. Code that opens
     * a screen whose return should not reload sets it false first, and those handlers read it and
     * then reset it to true. Since onActivityResult runs before onResume, setting it false there
     * also suppresses the next reload.
     */
    private boolean canRefresh = true;
    private String mStringP;
    /**
     * Status bean read back from the 1122 result intent.
     */
    private Serializable mBusCodeStatusBean2;
    /**
     * Built in onShowSecurityConfirm from its arguments and handed to the ExcessBean overload of
     * showConfirmWalletPassword.
     */
    private ExcessBean excessBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBusCodePresenter = new BusCodePresenter();
        mBusCodePresenter.bindView(this);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bus_layout_buscode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView unbinds the view, so a recreated view binds again.
        mBusCodePresenter.bindView(this);
        mNetErrorNetError = view.findViewById(R.id.net_error);
        mNoBusCodeViewStub = view.findViewById(R.id.no_open);
        mUnLogin = view.findViewById(R.id.un_login);
        mUnAuth = view.findViewById(R.id.un_auth);
        mMoreInfoIv = view.findViewById(R.id.more_bus);
        // The more button goes to showMoreInfo rather than onClick, so each tap builds a new menu
        // popup.
        mMoreInfoIv.setOnClickListener(this::showMoreInfo);
        mRefreshIcon = view.findViewById(R.id.code_refrsh);
        mRefreshIcon.setOnClickListener(this);
        mPayCodeDesc = view.findViewById(R.id.pay_code_desc);
        view.findViewById(R.id.bank_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_refresh).setOnClickListener(this);

        mBuscodeIcon = view.findViewById(R.id.bus_code_iv);
        mBuscodeIcon.setOnClickListener(this);

        mBankIcon = view.findViewById(R.id.bank_icon);
        mBankName = view.findViewById(R.id.bank_desc);
        mBankNum = view.findViewById(R.id.bank_num);
        mDescLayout = view.findViewById(R.id.desc_layout);

        // Reset so that the first reload of a recreated view asks for initBusCode(true).
        isFirst = true;

        CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面UV/PV");

        if (!LoginUtil.getInstance().isLogin()) {
            //未登录
            showUnLogin(true);
        } else {
            if (getAuthLevel()) {
                //显示未开通
                showNoBusCode(true);
            } else {
                //显示未认证
                showUnAuth(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agreement_button) {
            if (agreeMent) {
                mAgreeMentButton.setImageResource(R.drawable.bus_agrm_unchecked);
            } else {
                mAgreeMentButton.setImageResource(R.drawable.bus_agrm_checked);
            }
            agreeMent = !agreeMent;
        } else if (id == R.id.bank_layout) {
            showProgressDialog();
            mBusCodePresenter.getBankCards();
        } else if (id == R.id.tv_refresh || id == R.id.card_manager) {
            if (id == R.id.card_manager) {
                canRefresh = false;
                if (mMoreInfo != null) {
                    mMoreInfo.dismiss();
                }
            } else {
                if (Math.abs(System.currentTimeMillis() - mPreTime) < 3000) {
                    return;
                }
            }
            // Auto refresh is stopped before the new init, so only that request drives the screen
            // until showSuccessPaycode restarts auto refresh with the new code.
            mBusCodePresenter.stopAutoRefresh();
            showRefreshLoading();
            showProgressDialog();
            mBusCodePresenter.initBusCode(false);

            if (id != R.id.card_manager) {
                CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面刷新按钮点击量");
            }

        } else if (id == R.id.pay_manager) {
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            canRefresh = true;
            startActivity(new Intent(getActivity(), BusPaySettingActivity.class));
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面支付管理点击量");
        } else if (id == R.id.bus_record) {
            // The records and usage pages pass false to gotoWeb, so coming back from them does not
            // reload the code.
            canRefresh = false;
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            gotoWeb("https://www.citypay.example:8443/icity/apps/areas/neimenggu/pay/index.html#/busRecord", false);
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面乘车记录点击量");
        } else if (id == R.id.usage_info) {
            canRefresh = false;
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            gotoWeb("https://www.citypay.example:8443/icity/apps/areas/neimenggu/pay/index.html#/useExplain", false);
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面使用说明点击量");
        } else if (id == R.id.button_know) {
            if (mNoSecurityWindow != null) {
                mNoSecurityWindow.dismiss();
            }
        } else if (id == R.id.button_setting_security) {
            if (mNoSecurityWindow != null) {
                mNoSecurityWindow.dismiss();
            }
            startActivity(new Intent(getActivity(), NoSecurityActivity.class));
        } else if (id == R.id.add_bank_cards) {
            if (mBankCardsPopupWindow != null && mBankCardsPopupWindow.isShowing()) {
                mBankCardsPopupWindow.dismiss();
            }
            showProgressDialog();
            mBusCodePresenter.getBindBankCardsUrl(180);
        } else if (id == R.id.close_cards) {
            if (mBankCardsPopupWindow != null && mBankCardsPopupWindow.isShowing()) {
                mBankCardsPopupWindow.dismiss();
            }
        } else if (id == R.id.open_code) {
            if (agreeMent) {
                showProgressDialog();
                if (mOpenStatus) {
                    mBusCodePresenter.initBusCode(true);
                } else {
                    mBusCodePresenter.openBusCode(true, true);
                    CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_未开通页面立即开通按钮点击量");
                }
            } else {
                IcityToast.getInstance().showToast(getActivity(), "请先勾选银联二维码扫码支付协议");
            }
        } else if (id == R.id.tv_login) {
            hideProgressDialog();
            canNext = true;
            canRefresh = false;
            ARouter.getInstance().build("/login/LoginActivity").navigation();
        } else if (id == R.id.tv_auth) {
            // Only users whose bean has phoneRealNameCheck go to face verification.
            // LogisticsCenter.completion resolves the ARouter path to a class, so an explicit
            // Intent can be started for REQUEST_FACE, whose RESULT_OK reopens the code.
            if (isOcr()) {
                hideProgressDialog();
                canRefresh = false;
                Postcard postcard = ARouter.getInstance().build("/direct/FaceAccountVerifyActivity");
                LogisticsCenter.completion(postcard);
                Intent intent = new Intent(getActivity(), postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                startActivityForResult(intent, REQUEST_FACE);
            } else {
                hideProgressDialog();
                canRefresh = false;
            }
        } else if (id == R.id.agreement) {
            gotoWeb("https://www.citypay.example:8443/icity/apps/areas/neimenggu/pay/index.html#/qrExplain", false);
        } else if (id == R.id.bus_code_iv) {
            // Reuses an attached PayCodeFragment found by tag rather than showing a second one.
            // Both paths read mBusCodeBean.
            if (mBusCodeBean == null) {
                return;
            }
            Fragment fragment = getChildFragmentManager().findFragmentByTag("PayCodeFragment");
            if (fragment != null && fragment instanceof PayCodeFragment) {
                ((PayCodeFragment) fragment).showCode(mBusCodeBean.getIconUrl(), mBusCodeBean.getQrNo());
            } else {
                PayCodeFragment.getInstance(mBusCodeBean.getIconUrl(), mBusCodeBean.getQrNo()).show(getChildFragmentManager(), "PayCodeFragment");
            }
        } else if (id == R.id.refresh_net) {
            // showNetError set this tag: true retries openBusCode and false retries initBusCode.
            // Without network only a toast is shown.
            Object tag = v.getTag();
            if (NetStateUtil.isNetworkAvailable(getFragmentActivity())) {
                if (tag instanceof Boolean) {
                    if ((Boolean) tag) {
                        showProgressDialog();
                        showNoBusCode(true);
                        mBusCodePresenter.openBusCode(true, true);
                    } else {
                        showNoBusCode(true);
                        showProgressDialog();
                        mBusCodePresenter.initBusCode(true);
                    }
                }
            } else {
                UIToolKit.getInstance().showToastShort(getActivity(), "当前网络不可用，请检查网络");
            }

        }
    }

    @Override
    public void onItemClick(BankCardBean bankCardBean) {
        //请求新的PayCode
        if (mBankCardsPopupWindow != null && mBankCardsPopupWindow.isShowing()) {
            mBankCardsPopupWindow.dismiss();
        }
        if (mBusCodeStatusBean != null) {

            mBusCodeStatusBean.setBankCard(bankCardBean.getBankCard());
            mBusCodeStatusBean.setBankName(bankCardBean.getBankName());
            mBusCodeStatusBean.setCardId(String.valueOf(bankCardBean.getCardId()));
            mBusCodeStatusBean.setIconUrl(bankCardBean.getIconUrl());
            // Location is sent as one string. For example, 36.5 and 117.0 concatenate to
            // "36.5,117.0".
            double latitude = BaseApplication.getUserInfo().getLatitude();
            double longitude = BaseApplication.getUserInfo().getLongitude();
            showProgressDialog();
            String ip = IpUtils.getIPAddress(getActivity());
            mBusCodePresenter.getBusCode(mBusCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"), ip, null, latitude + "," + longitude, false, null);

        } else {
            mBusCodePresenter.initBusCode(false);
        }

    }

    @Override
    public void onGetBusCode(int code, BusCodeStatusBean busCodeStatusBean, BusCodeBean busCodeBean, String msg, boolean needOperatorCheck) {
        this.mBusCodeStatusBean = busCodeStatusBean;
        switch (code) {
            case BusCodePresenter.SUCCESS:
                showSuccessPaycode(busCodeStatusBean, busCodeBean, needOperatorCheck);
                break;
            case BusCodePresenter.NET_ERROR:
                //请求失败/未开通/未认证/没有银行卡的请求失败
                IcityToast.getInstance().showToastShort(getActivity(), TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                hideProgressDialog();
                // Reads isInit, so the 110 reply must carry a bean. The flag becomes the retry
                // tag: true retries openBusCode and false retries initBusCode.
                if (busCodeStatusBean.isInit()) {
                    showNoBusCode(true);

                    showNetError(true, true);
                } else {
                    showNoBusCode(true);
                    showNetError(true, false);
                }
                break;
            case BusCodePresenter.UNLOGIN:
                //未登录
                IcityToast.getInstance().showToastShort(getActivity(), "未登录");
                hideProgressDialog();
                break;
            case BusCodePresenter.NEW_DEVICE:
                canRefresh = false;
                mMsg = msg;
                break;
            default:
                IcityToast.getInstance().showToastShort(getActivity(), TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                hideProgressDialog();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGetBankCards(int code, List<BankCardBean> bankCardBeans) {
        hideProgressDialog();
        switch (code) {
            case BusCodePresenter.SUCCESS:
                //成功
                showBankCards(bankCardBeans, mBusCodeStatusBean);
                break;
            case BusCodePresenter.UNLOGIN:
                //未登录
                IcityToast.getInstance().showToastShort(getActivity(), "未登录");
                break;
            case BusCodePresenter.NET_ERROR:
            default:
                IcityToast.getInstance().showToastShort(getActivity(), "人气太旺了");
                break;
        }
    }

    @Override
    public void onInitBusCode(int code, BusCodeStatusBean bean, boolean showNotice) {
        switch (code) {
            case BusCodePresenter.SUCCESS:
                //成功实名认证开通
                if (getAuthLevel()) {

                    mOpenStatus = true;
                    showUnLogin(false);
                    showUnAuth(false);
                    showNetError(false, false);

                    bean.setInit(false);
                    double latitude = BaseApplication.getUserInfo().getLatitude();
                    double longitude = BaseApplication.getUserInfo().getLongitude();
                    String latLon = latitude + "," + longitude;
                    String ip = IpUtils.getIPAddress(getActivity());
                    // When showNotice is set and NetStateUtil.getOperatorType returns anything
                    // other than 1, 2 or 3, no code is fetched here. The user goes to
                    // ConfirmPasswordActivity instead, and the result returns through request
                    // 1122.
                    if (showNotice) {
                        int operatorType = NetStateUtil.getOperatorType(getActivity());
                        if (operatorType == 1 || operatorType == 2 || operatorType == 3) {
                            mBusCodePresenter.getBusCode(bean, SpHelper.getInstance().readStringPreference("DEVICE_ID"), ip, null, latLon, false, null);
                        } else {
                            hideProgressDialog();
                            showConfirmWalletPassword(bean);
                        }
                    } else {
                        mBusCodePresenter.getBusCode(bean, SpHelper.getInstance().readStringPreference("DEVICE_ID"), ip, null, latLon, false, null);
                    }
                } else {
                    mOpenStatus = false;
                    //成功但未实名

                    hideProgressDialog();
                    showNetError(false, false);
                    showNoBusCode(false);
                    showUnLogin(false);
                    showUnAuth(true);
                }
                break;
            case BusCodePresenter.NET_ERROR:
                mOpenStatus = false;
                hideProgressDialog();
                showUnLogin(false);
                showUnAuth(false);
                showNetError(true, false);
                break;
            case BusCodePresenter.UNLOGIN:
                //未登录
                mOpenStatus = false;
                hideProgressDialog();

                showNetError(false, false);
                showNoBusCode(false);
                showUnAuth(false);
                showUnLogin(true);
                break;
            case BusCodePresenter.UNREALNAME:
                //未认证
                mOpenStatus = false;
                hideProgressDialog();

                showNetError(false, false);
                showNoBusCode(false);
                showUnLogin(false);
                showUnAuth(true);
                break;
            case BusCodePresenter.UNBIND:
                //未开通
                if (getAuthLevel()) {
                    mOpenStatus = false;
                    hideProgressDialog();

                    showUnLogin(false);
                    showUnAuth(false);
                    showNetError(false, false);
                    showNoBusCode(true);
                } else {
                    mOpenStatus = false;
                    hideProgressDialog();

                    showNetError(false, false);
                    showNoBusCode(false);
                    showUnLogin(false);
                    showUnAuth(true);
                }
                break;
            default:
                mOpenStatus = false;
                hideProgressDialog();

                showUnLogin(false);
                showUnAuth(false);
                showNetError(false, false);
                showNoBusCode(true);
                break;
        }
    }

    private void showConfirmWalletPassword(BusCodeStatusBean bean) {
        // Passes the status bean as an extra and waits for request 1122. canRefresh is cleared so
        // the return does not reload, and onActivityResult then shows the returned code or the
        // not-opened view.
        canRefresh = false;
        Intent intent = new Intent(getActivity(), ConfirmPasswordActivity.class);
        intent.putExtra("bean", bean);
        startActivityForResult(intent, 1122);
    }

    @Override
    public void onPasswordSetted(boolean init) {

        hideProgressDialog();
        if (init) {
            canRefresh = false;
            ARouter.getInstance().build("/user/ForgetWalletPasswordActivity").withBoolean("forget", true).navigation();
        }
    }

    @Override
    public void onOpenBusCode(int code, BusCodeStatusBean busCodeStatusBean, boolean needOperatorCheck, boolean needTest) {
        switch (code) {
            case BusCodePresenter.SUCCESS:
                // A success without a bean shows the error overlay tagged so that its retry calls
                // openBusCode.
                if (busCodeStatusBean != null) {
                    hideProgressDialog();
                    // Both success paths mark the bean as initial. showSuccessPaycode can then
                    // show the one-time security notice.
                    if (needOperatorCheck) {
                        busCodeStatusBean.setInit(true);
                        showConfirmWalletPassword(busCodeStatusBean);
                    } else {
                        //成功
                        busCodeStatusBean.setInit(true);
                        double latitude = BaseApplication.getUserInfo().getLatitude();
                        double longitude = BaseApplication.getUserInfo().getLongitude();
                        String ip = IpUtils.getIPAddress(getActivity());
                        mBusCodePresenter.getBusCode(busCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"), ip, null, latitude + "," + longitude, false, null);
                    }
                } else {
                    hideProgressDialog();
                    showNetError(true, true);
                }
                break;
            case BusCodePresenter.NET_ERROR:
                //请求失败/未开通/未认证/没有银行卡的请求失败
                hideProgressDialog();
                showUnLogin(false);
                showUnAuth(false);
                showNetError(true, true);
                break;
            // Shows the not-opened view. For face-verified users with needTest true, fetches the
            // bind url with type 200. The BIND_BANK_CARD result retries with needTest false, so a
            // second 150 only hides the dialog instead of reopening the bind page. Phone-verified
            // users go to face verification instead.
            case BusCodePresenter.UNBIND:
                //返回150，弹绑定银行卡窗口
                showUnLogin(false);
                showUnAuth(false);
                showNetError(false, false);
                showNoBusCode(true);
                if (getAuthLevel()) {
                    //使用Api 再去开通
                    if (needTest) {
                        mBusCodePresenter.getBindBankCardsUrl(200);
                    } else {
                        hideProgressDialog();
                    }
                } else if (isOcr()) {
                    hideProgressDialog();
                    canRefresh = false;
                    Postcard postcard = ARouter.getInstance().build("/direct/FaceAccountVerifyActivity");
                    LogisticsCenter.completion(postcard);
                    Intent intent = new Intent(getActivity(), postcard.getDestination());
                    intent.putExtras(postcard.getExtras());
                    startActivityForResult(intent, REQUEST_FACE);

                } else {
                    hideProgressDialog();
                    canRefresh = false;
                }
                break;
            case BusCodePresenter.UNLOGIN:
                //未登录
                hideProgressDialog();
                canNext = true;
                canRefresh = false;
                // Same login hand-off as the tv_login click: canNext lets onLoginStateChanged
                // resume opening after login.
                ARouter.getInstance().build("/login/LoginActivity").navigation();
                break;
            case BusCodePresenter.UNREALNAME:
                hideProgressDialog();
                canRefresh = false;
                break;
            // 170 sends the user to set a wallet password. A RESULT_OK for SET_PASSOWRD retries
            // openBusCode(false, true).
            case BusCodePresenter.UNSET_PASSWORD:
                hideProgressDialog();
                setWalletPasword();
                break;
            // 160 goes to password confirmation only when the bean carries a card id. Otherwise
            // the error overlay is shown with a retry that calls openBusCode.
            case BusCodePresenter.UNSUCCSS:
                //非初始化情况
                hideProgressDialog();
                if (busCodeStatusBean != null && !TextUtils.isEmpty(busCodeStatusBean.getCardId())) {
                    busCodeStatusBean.setInit(true);
                    showConfirmWalletPassword(busCodeStatusBean);
                } else {
                    showNetError(true, true);
                }
                break;
        }
    }

    private void setWalletPasword() {
        // Unlike onPasswordSetted, waits for SET_PASSOWRD and passes no extras. The route is
        // resolved to a class so the explicit Intent can be started for a result.
        canRefresh = false;
        Postcard postcard = ARouter.getInstance().build("/user/ForgetWalletPasswordActivity");
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(getActivity(), postcard.getDestination());
        startActivityForResult(intent, SET_PASSOWRD);
    }

    @Override
    public void onGetBindBankCardsUrl(int code, String bindUrl, int type) {
        switch (code) {
            case BusCodePresenter.SUCCESS:
                //成功
                hideProgressDialog();
                if (type == 200) {
                    bindBankCards(true, bindUrl);
                    CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_未添加银行卡页面添加按钮点击量");
                } else {
                    bindBankCards(false, bindUrl);
                }
                break;
            case BusCodePresenter.NET_ERROR:
                hideProgressDialog();
                IcityToast.getInstance().showToastShort(getActivity(), "人气太旺了");
                break;
            case BusCodePresenter.UNLOGIN:
                //未登录
                hideProgressDialog();
                if (type == 200) {
                    canNext = true;
                    canRefresh = false;
                    ARouter.getInstance().build("/login/LoginActivity").navigation();
                }
                break;
            case BusCodePresenter.UNREALNAME:
                //未实名
                hideProgressDialog();
                if (type == 200) {
                    canRefresh = false;
                }

                break;
            case BusCodePresenter.BIND_LIMIT:
                //绑定数量已达上限
                hideProgressDialog();
                IcityToast.getInstance().showToastShort(getActivity(), "绑定银行卡数量已达上限");
                break;
        }
    }

    /**
     * Opens the web activity with the bind url as htmlString and the init flag, waiting for
     * BIND_BANK_CARD. canRefresh is the inverse of init. A bind from the open flow waits for the
     * result to retry opening, while a bind from the card popup lets onResume reload the code.
     */
    private void bindBankCards(boolean init, String bindUrl) {
        IcityBean bean = new IcityBean();
        bean.setCode("web");
        bean.setLevel(2);
        bean.isShowTopTitle = "1";
        bean.name = "添加银行卡";
        canRefresh = !init;
        Postcard intent = ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).withBoolean("init", init).withString("htmlString", bindUrl);
        LogisticsCenter.completion(intent);
        Intent intent1 = new Intent(getActivity(), intent.getDestination());
        intent1.putExtras(intent.getExtras());
        startActivityForResult(intent1, BIND_BANK_CARD);
    }

    @Override
    public void onShowResult(String orderNo) {
        gotoWebTitle("https://www.citypay.example:8443/icity/apps/areas/neimenggu/pay/index.html?orderNumber=" + orderNo + "#home", true);
    }

    /**
     * Same as gotoWeb but with a page title. FLAG_ACTIVITY_SINGLE_TOP reuses the web activity when
     * it is already on top instead of stacking another one.
     */
    private void gotoWebTitle(String url, boolean canRefresh) {
        IcityBean bean = new IcityBean();
        bean.setGotoUrl(url);
        bean.setCode("web");
        bean.setLevel(2);
        bean.name = "支付结果";
        bean.isShowTopTitle = "1";
        this.canRefresh = canRefresh;
        ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
    }

    @Override
    public void onShowSecurityConfirm(String qrNo, String voucherNum, String upReserved, String reqReserved, String uniqueId, boolean showFace) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                excessBean = new ExcessBean();
                excessBean.setQrNo(qrNo);
                excessBean.setReqReserved(reqReserved);
                excessBean.setUpReserved(upReserved);
                excessBean.setVoucherNum(voucherNum);
                excessBean.setUniqueId(uniqueId);
                if (!showFace) {
                    showConfirmWalletPassword(excessBean);
                }
            }
        });

    }

    @Override
    public void onConfirmConsume(int code, String cont) {
        hideProgressDialog();
        switch (code) {
            case BusCodePresenter.SUCCESS:
                //成功
                IcityToast.getInstance().showToastShort(getActivity(), "成功");
                break;
            case BusCodePresenter.ERROR_PASSWORD:
                //密码错误
                IcityToast.getInstance().showToastShort(getActivity(), "密码错误");
                break;
            case BusCodePresenter.NET_ERROR:
            default:
                IcityToast.getInstance().showToastShort(getActivity(), "人气太旺了");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogProxy.e(TAG, "onResume mShow----->" + mShow + "   mShow2------->" + mShow2);
        if (mShow && mShow2) {
            if (canRefresh) {
                if (isFirst) {
                    mBusCodePresenter.initBusCode(true);
                } else {
                    mBusCodePresenter.initBusCode(false);
                }
                showProgressDialog();
            }

            // The socket helper is always disconnected before a weak reference to the presenter is
            // stored and the socket reconnected. Repeated calls thus start from a fresh
            // connection, and the helper does not hold the presenter strongly.
            if (LoginUtil.getInstance().isLogin()) {
                BusCodeSocketHelper.getInstance().disconnectSocket();
                BusCodeSocketHelper.getInstance().setBusCodePresenterWeakReference(new WeakReference<>(mBusCodePresenter));
                BusCodeSocketHelper.getInstance().connectSocket();
            }
        }
        canRefresh = true;
        canNext = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        LogProxy.e(TAG, "onStop mShow----->" + mShow + "   mShow2------->" + mShow2);
        if (mBusCodePresenter != null) {
            mBusCodePresenter.stopAutoRefresh();
        }
        if (mShow2 & mShow) {
            BusCodeSocketHelper.getInstance().disconnectSocket();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogProxy.e(TAG, "setUserVisibleHint isVisibleToUser------->" + isVisibleToUser);
        mShow = isVisibleToUser;
        if (mShow) {
            startScreen();
            if (LoginUtil.getInstance().isLogin()) {
                BusCodeSocketHelper.getInstance().disconnectSocket();
                BusCodeSocketHelper.getInstance().setBusCodePresenterWeakReference(new WeakReference<>(mBusCodePresenter));
                BusCodeSocketHelper.getInstance().connectSocket();
            }
            if (canRefresh) {
                if (isFirst) {
                    mBusCodePresenter.initBusCode(true);
                } else {
                    mBusCodePresenter.initBusCode(false);
                }
                showProgressDialog();
            }
            canRefresh = true;
            canNext = false;
        } else {
            if (mBusCodePresenter != null) {
                mBusCodePresenter.stopAutoRefresh();
            }
            Stopscreen();
            BusCodeSocketHelper.getInstance().disconnectSocket();
        }
    }

    /**
     * Clears FLAG_SECURE once the code is hidden. A missing activity or window is skipped, and
     * exceptions are only printed.
     */
    private void Stopscreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    }

    @Override
    public void userVisible(boolean isVisibleToUser) {
        LogProxy.e(TAG, "userVisible mShow----->" + mShow + "   isVisibleToUser------->" + isVisibleToUser);
        mShow2 = isVisibleToUser;
        if (!mShow2 && mShow) {
            if (mBusCodePresenter != null) {
                mBusCodePresenter.stopAutoRefresh();
            }
            Stopscreen();
            BusCodeSocketHelper.getInstance().disconnectSocket();
        } else {
            if (mShow) {
                startScreen();
                if (LoginUtil.getInstance().isLogin()) {
                    BusCodeSocketHelper.getInstance().disconnectSocket();
                    BusCodeSocketHelper.getInstance().setBusCodePresenterWeakReference(new WeakReference<>(mBusCodePresenter));
                    BusCodeSocketHelper.getInstance().connectSocket();
                }
            }
            if (canRefresh) {
                if (mShow) {
                    if (isFirst) {
                        mBusCodePresenter.initBusCode(true);
                    } else {
                        mBusCodePresenter.initBusCode(false);
                    }
                    showProgressDialog();
                }
            }
            canRefresh = true;
            canNext = false;
        }

    }

    /**
     * Sets FLAG_SECURE on the host window, which keeps the payment code out of screenshots and off
     * non-secure displays while the page is visible.
     */
    private void startScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                try {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        LogProxy.e(TAG, "onLoginStateChanged isLogin----->" + isLogin + "   canNext------->" + canNext);
        if (isLogin) {
            if ((mShow && mShow2)) {
                BusCodeSocketHelper.getInstance().disconnectSocket();
                BusCodeSocketHelper.getInstance().setBusCodePresenterWeakReference(new WeakReference<>(mBusCodePresenter));
                BusCodeSocketHelper.getInstance().connectSocket();
            }
            if (canNext) {
                canNext = false;
                if (isFirst) {
                    mBusCodePresenter.initBusCode(true);
                } else {
                    showProgressDialog();
                    mBusCodePresenter.openBusCode(true, true);
                }
            }
        } else {
            if ((mShow && mShow2)) {
                BusCodeSocketHelper.getInstance().disconnectSocket();
            }
            mBusCodePresenter.initBusCode(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SET_PASSOWRD:
                if (resultCode == Activity.RESULT_OK) {
                    showProgressDialog();
                    mBusCodePresenter.openBusCode(false, true);
                }
                break;
            case REQUEST_FACE:
                if (resultCode == Activity.RESULT_OK) {
                    showProgressDialog();
                    mBusCodePresenter.openBusCode(true, true);
                }
                break;
            case BIND_BANK_CARD:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean init = data.getBooleanExtra("init", false);
                    if (init) {
                        showProgressDialog();
                        mBusCodePresenter.openBusCode(true, false);
                    }
                }
                break;
            case 1122:
                // result defaults to true when the extra is absent. A true result shows the
                // returned code only if both extras have the expected types. A false result clears
                // canRefresh so the following onResume does not reload. A cancel or missing data
                // shows the not-opened view.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean result = data.getBooleanExtra("result", true);
                    mBusCodeStatusBean2 = data.getSerializableExtra("busCodeStatusBean");
                    Serializable busCodeBean = data.getSerializableExtra("busCodeBean");
                    data.getStringExtra("password");
                    if (result) {
                        if (mBusCodeStatusBean2 instanceof BusCodeStatusBean && busCodeBean instanceof BusCodeBean) {

                            showSuccessPaycode((BusCodeStatusBean) mBusCodeStatusBean2, (BusCodeBean) busCodeBean, false);
                        }


                    } else {
                        canRefresh = false;
                    }
                } else {
                    //显示未开通
                    showUnLogin(false);
                    showUnAuth(false);
                    showNetError(false, false);
                    showNoBusCode(true);
                }
                break;
        }
    }

    /**
     * Each tap builds a new popup and replaces mMoreInfo, which the menu click branches dismiss.
     */
    private void showMoreInfo(View view) {
        mMoreInfo = new TestPopupWindow(getActivity());
        mMoreInfo.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the alpha of the whole activity window. Each popup constructor calls this with 0.2, and
     * each dismiss listener restores it to 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Inflates the stub the first time it is shown and wires tv_login. A hide request before
     * inflation does nothing. The more button and description layout are hidden while the login
     * view is requested and shown otherwise.
     */
    private void showUnLogin(boolean show) {
        if (mUnLoginView == null) {
            if (show) {
                mUnLoginView = mUnLogin.inflate();
                mUnLoginView.findViewById(R.id.tv_login).setOnClickListener(this);
            }
        } else if (mUnLoginView.getVisibility() == View.GONE) {
            if (show) {
                mUnLoginView.setVisibility(View.VISIBLE);
            } else {
                mUnLoginView.setVisibility(View.GONE);
            }
        } else if (mUnLoginView.getVisibility() == View.VISIBLE) {
            if (!show) {
                mUnLoginView.setVisibility(View.GONE);
            } else {
                mUnLoginView.setVisibility(View.VISIBLE);
            }
        }

        if (mMoreInfoIv != null) {
            if (show) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }

        if (mDescLayout != null) {
            if (show) {
                mDescLayout.setVisibility(View.GONE);
            } else {
                mDescLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same lazy pattern. Each time the view is shown, the hint is rebuilt from bus_auth_hint and
     * getAuth, so it follows the user's current verification state.
     */
    private void showUnAuth(boolean show) {
        if (mUnAuthView == null) {
            if (show) {
                mUnAuthView = mUnAuth.inflate();
                mUnAuthView.findViewById(R.id.tv_auth).setOnClickListener(this);
                TextView view = mUnAuthView.findViewById(R.id.desc_auth);
                int auth = getAuth();
                view.setText(String.format(getString(R.string.bus_auth_hint), auth));
            }
        } else if (mUnAuthView.getVisibility() == View.GONE) {
            if (show) {
                mUnAuthView.setVisibility(View.VISIBLE);
                TextView view = mUnAuthView.findViewById(R.id.desc_auth);
                int auth = getAuth();
                view.setText(String.format(getString(R.string.bus_auth_hint), auth));
            } else {
                mUnAuthView.setVisibility(View.GONE);
            }
        } else if (mUnAuthView.getVisibility() == View.VISIBLE) {
            if (!show) {
                mUnAuthView.setVisibility(View.GONE);
            } else {
                TextView view = mUnAuthView.findViewById(R.id.desc_auth);
                int auth = getAuth();
                view.setText(String.format(getString(R.string.bus_auth_hint), auth));
                mUnAuthView.setVisibility(View.VISIBLE);
            }
        }
        if (mMoreInfoIv != null) {
            if (show) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On first show, inflates the not-opened stub and wires the agreement checkbox, open button
     * and agreement link. Showing also resets the description to bus_title_one, while hiding
     * leaves the text alone.
     */
    private void showNoBusCode(boolean show) {
        if (mNoBusCode == null) {
            if (show) {
                mNoBusCode = mNoBusCodeViewStub.inflate();
                mAgreeMentButton = mNoBusCode.findViewById(R.id.agreement_button);
                mAgreeMentButton.setOnClickListener(this);
                mOpenBtn = mNoBusCode.findViewById(R.id.open_code);
                mOpenBtn.setEnabled(true);
                mOpenBtn.setOnClickListener(this);
                mNoBusCode.findViewById(R.id.agreement).setOnClickListener(this);
            }
        } else if (mNoBusCode.getVisibility() == View.GONE) {
            if (show) {
                mNoBusCode.setVisibility(View.VISIBLE);
            } else {
                mNoBusCode.setVisibility(View.GONE);
            }
        } else if (mNoBusCode.getVisibility() == View.VISIBLE) {
            if (!show) {
                mNoBusCode.setVisibility(View.GONE);
            } else {
                mNoBusCode.setVisibility(View.VISIBLE);
            }
        }
        if (mMoreInfoIv != null) {
            if (show) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }

        if (mPayCodeDesc != null && show) {
            mPayCodeDesc.setText(R.string.bus_title_one);
        }

    }


    /**
     * After inflation, every call stores isInit as the tag of refresh_net, so the retry button
     * knows which presenter call to make. Before inflation, a hide call does nothing and the tag
     * is not kept.
     */
    private void showNetError(boolean show, boolean isInit) {
        if (mNetError == null) {
            if (show) {
                mNetError = mNetErrorNetError.inflate();
                mNetError.findViewById(R.id.refresh_net).setTag(isInit);
                mNetError.findViewById(R.id.refresh_net).setOnClickListener(this);
            }
        } else {
            mNetError.findViewById(R.id.refresh_net).setTag(isInit);
            if (mNetError.getVisibility() == View.GONE) {
                if (show) {
                    mNetError.setVisibility(View.VISIBLE);
                } else {
                    mNetError.setVisibility(View.GONE);
                }
            } else if (mNetError.getVisibility() == View.VISIBLE) {
                if (!show) {
                    mNetError.setVisibility(View.GONE);
                } else {
                    mNetError.setVisibility(View.VISIBLE);
                }
            }
        }

        if (mMoreInfoIv != null) {
            if (show) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }

        if (mPayCodeDesc != null && show) {
            mPayCodeDesc.setText(R.string.bus_title_one);
        }

    }

    /**
     * Spins the refresh icon through one linear turn around its centre in 500 ms. The animation is
     * kept in a field so onDestroyView can cancel it.
     */
    private void showRefreshLoading() {
        rotateAnimation = new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(false);
        mRefreshIcon.startAnimation(rotateAnimation);
    }

    private void gotoWeb(String url, boolean refresh) {
        IcityBean bean = new IcityBean();
        bean.setGotoUrl(url);
        bean.setCode("web");
        bean.setLevel(2);
        bean.isShowTopTitle = "1";
        this.canRefresh = refresh;
        ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
    }

    /**
     * Draws a new code: hides the overlays, shows the card, builds the QR image and restarts auto
     * refresh. The show flag only adds the time notice.
     */
    private void showSuccessPaycode(BusCodeStatusBean busCodeStatusBean, BusCodeBean busCodeBean, boolean show) {
        this.mBusCodeStatusBean = busCodeStatusBean;
        hideProgressDialog();
        showUnLogin(false);
        // The error overlay is hidden, but its retry tag still follows the bean's init flag.
        showNetError(false, busCodeStatusBean.isInit());
        showNoBusCode(false);
        PictureUtils.loadPictureIntoView(getActivity(), busCodeStatusBean.getIconUrl(), mBankIcon, R.drawable.bus_bank_g);
        mBankName.setText(busCodeStatusBean.getBankName());
        mBankNum.setText("(" + busCodeStatusBean.getBankCard() + ")");
        try {
            // Glide loads the card icon as a bitmap and passes it to CodeUtils.createImage with
            // the qrNo at dp_400px square. If loading fails, the bundled bus_qrcode_logo is used
            // instead, so a code is drawn either way.
            Glide.with(this)
                    .asBitmap()
                    .load(busCodeBean.getIconUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap image = CodeUtils.createImage(busCodeBean.getQrNo(), getResources().getDimensionPixelOffset(R.dimen.dp_400px), getResources().getDimensionPixelOffset(R.dimen.dp_400px), resource);
                            mBuscodeIcon.setImageBitmap(image);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap image = CodeUtils.createImage(busCodeBean.getQrNo(), getResources().getDimensionPixelOffset(R.dimen.dp_400px), getResources().getDimensionPixelOffset(R.dimen.dp_400px), BitmapFactory.decodeResource(getResources(), R.drawable.bus_qrcode_logo));
                            mBuscodeIcon.setImageBitmap(image);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showNetError(true, busCodeStatusBean.isInit());
        }
        // The security notice appears only for an initial display and at most once, because the
        // bus_open_status preference is written right after.
        if (!SpHelper.getInstance().readBooleanPreferences("bus_open_status", false)
                && busCodeStatusBean.isInit()) {
            showNoSecurity();
            SpHelper.getInstance().writeToPreferences("bus_open_status", true);
        }
        this.mBusCodeBean = busCodeBean;


        // Keeps an open PayCodeFragment in step with the new code.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("PayCodeFragment");
        if (fragment instanceof PayCodeFragment) {
            ((PayCodeFragment) fragment).showCode(this.mBusCodeBean.getIconUrl(), this.mBusCodeBean.getQrNo());
        }

        if (mBusCodePresenter != null) {
            double latitude = BaseApplication.getUserInfo().getLatitude();
            double longitude = BaseApplication.getUserInfo().getLongitude();
            // Auto refresh restarts with the init flag cleared, so the codes it brings are not
            // treated as initial displays.
            mBusCodePresenter.stopAutoRefresh();
            this.mBusCodeStatusBean.setInit(false);
            String ip = IpUtils.getIPAddress(getActivity());
            mBusCodePresenter.autoRefresh(this.mBusCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"), ip, latitude + "," + longitude);
        }
        // Starts the 3000 ms window for tv_refresh and ends the first-load mode.
        mPreTime = System.currentTimeMillis();
        isFirst = false;

        if (mPayCodeDesc != null) {
            mPayCodeDesc.setText(R.string.bus_title_three);
        }

        if (show) {
            showTimeNotice();
        }
    }

    private void showNoSecurity() {
        mNoSecurityWindow = new NoSecurityWindow(getActivity());
        mNoSecurityWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Overload for the onShowSecurityConfirm path. It navigates through ARouter without a result
     * and adds whether the pay password check passed, which it reads from mBusCodeStatusBean, so
     * that field must already be set.
     */
    private void showConfirmWalletPassword(ExcessBean bean) {
        canRefresh = false;
        ARouter.getInstance().build("/bus/ConfirmPasswordActivity")
                .withSerializable("bean", bean)
                .withBoolean("password", mBusCodeStatusBean.isPayPasswordCheckResult())
                .navigation();
    }

    /**
     * True for an authenticated user whose bean has faceRealNameCheck. The && short-circuits, so
     * the cast to AuthUserInfoBean happens only for authenticated users, whose stored bean must be
     * that subclass.
     */
    public boolean getAuthLevel() {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        return userInfoBean.isAuthenticate() && ((AuthUserInfoBean) userInfoBean).faceRealNameCheck;
    }

    /**
     * Same test using phoneRealNameCheck. tv_auth and the 150 open branch use it to decide on face
     * verification.
     */
    public boolean isOcr() {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        return userInfoBean.isAuthenticate() && ((AuthUserInfoBean) userInfoBean).phoneRealNameCheck;
    }

    /**
     * Returns 4 when an authenticated user's bean has phoneRealNameCheck, otherwise 3. showUnAuth
     * formats this value into the hint.
     */
    public int getAuth() {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        return (userInfoBean.isAuthenticate() && ((AuthUserInfoBean) userInfoBean).phoneRealNameCheck) ? 4 : 3;
    }

    @Override
    public void showProgress() {
    }

    /**
     * Puts the string on the system clipboard as plain text with the label orderNum.
     */
    public void copyToClipboard(String copyStr) {
        ClipData clipData = ClipData.newPlainText("orderNum", copyStr);
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * Does nothing while a notice is already showing, so repeated successes do not stack windows.
     */
    private void showTimeNotice() {
        if (mNoticeWindow != null && mNoticeWindow.isShowing()) {
            return;
        }
        mNoticeWindow = new NoticeWindow(getActivity());
        mNoticeWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the card list along with the current card id. The parameter is the status bean and
     * must not be null.
     */
    private void showBankCards(List<BankCardBean> bankCardBeans, BusCodeStatusBean
            busCodeBean) {
        mBankCardsPopupWindow = new BankCardsPopupWindow(getActivity(), bankCardBeans, busCodeBean.getCardId());
        mBankCardsPopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onAuthStateChanged(boolean isLogin) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        if (mBusCodePresenter != null) {
            mBusCodePresenter.stopAutoRefresh();
        }
        if (mBusCodePresenter != null) {
            mBusCodePresenter.unSubscribe();
        }
    }

    @Override
    public void onDestroy() {
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "FailureFragment";
    }

    @Override
    public String getViewName() {
        return "BusCodeFragment";
    }

    /**
     * Bottom menu whose four items route to onClick. Being focusable with outside touch enabled
     * lets a tap outside dismiss it.
     */
    public class TestPopupWindow extends PopupWindow {
        public TestPopupWindow(Context context) {
            super(context);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_test, null, false);
            view.findViewById(R.id.usage_info).setOnClickListener(BusCodeFragment.this);
            view.findViewById(R.id.bus_record).setOnClickListener(BusCodeFragment.this);
            view.findViewById(R.id.card_manager).setOnClickListener(BusCodeFragment.this);
            view.findViewById(R.id.pay_manager).setOnClickListener(BusCodeFragment.this);
            // Checks mMoreInfo rather than this popup, so it closes whichever menu was built last.
            // NoDoubleClickListener guards against rapid repeat taps.
            view.findViewById(R.id.dismiss_btn).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if (mMoreInfo != null && mMoreInfo.isShowing()) {
                        mMoreInfo.dismiss();
                    }
                }
            });

            this.setContentView(view);
            // Restores the full window alpha that the constructor dimmed.
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    public class NoSecurityWindow extends PopupWindow {
        public NoSecurityWindow(Context context) {
            super(context);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_no_security, null, false);
            view.findViewById(R.id.button_know).setOnClickListener(BusCodeFragment.this);
            view.findViewById(R.id.button_setting_security).setOnClickListener(BusCodeFragment.this);
            this.setContentView(view);
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Centred notice shown by showTimeNotice. Its single button dismisses the current
     * mNoticeWindow.
     */
    public class NoticeWindow extends PopupWindow {
        public NoticeWindow(Context context) {
            super(context);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_no_notice, null, false);
            view.findViewById(R.id.button_know_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNoticeWindow != null && mNoticeWindow.isShowing()) {
                        mNoticeWindow.dismiss();
                    }
                }
            });
            this.setContentView(view);
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Bottom sheet listing the cards. The adapter is attached only when the list has items, so an
     * empty list shows just the add and close buttons. Card taps go to onItemClick, and add starts
     * the bind flow with type 180.
     */
    public class BankCardsPopupWindow extends PopupWindow {
        public BankCardsPopupWindow(Context context, List<BankCardBean> bankCardBeans, String cardId) {
            super(context);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_cards, null, false);
            RecyclerView rvBankCards = view.findViewById(R.id.rv_bank_cards);
            rvBankCards.setLayoutManager(new LinearLayoutManager(context));
            if (bankCardBeans != null && !bankCardBeans.isEmpty()) {
                BankAdapter bankAdapter = new BankAdapter();
                bankAdapter.setmOnItemClickListener(BusCodeFragment.this);
                bankAdapter.setmData(bankCardBeans, cardId);
                rvBankCards.setAdapter(bankAdapter);
            }

            view.findViewById(R.id.add_bank_cards).setOnClickListener(BusCodeFragment.this);
            view.findViewById(R.id.close_cards).setOnClickListener(BusCodeFragment.this);

            this.setContentView(view);
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }
}
