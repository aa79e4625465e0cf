/*
 * Shows a bus-ride payment QR code and keeps it current. The screen starts in a not-opened state
 * and asks BusCodePresenter to initialise or open the service. Once a code arrives, it draws the
 * code with a bank logo and hands the presenter a periodic auto refresh. Requests go out on user
 * taps and lifecycle calls, and results come back through the BusCodeView callbacks as numeric
 * codes, where 140 means success and 130 means login required. Face verification, wallet password
 * setup, card binding and password confirmation run in other screens reached through ARouter;
 * their results return through onActivityResult. The one-shot canRefresh flag is cleared before
 * leaving and reset in onResume, and it decides whether coming back reloads the code, while
 * mBusCodeStatusBean carries the current card and init state between steps.
 */
package com.caldanor.icity.buscode.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.client.android.CodeUtils;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.IpUtils;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.StatusBarUtil;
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

/**
 * Acts as its own click listener for the layout and every popup, as the presenter's view, as a
 * login watcher and as the bank list's item listener, so onClick dispatches purely on view id.
 */
@Route(path = "/bus/BusCodeActivity")
public class BusCodeActivity extends BaseActivity implements View.OnClickListener, BusCodeContract.BusCodeView, LoginUtil.LoginStateWatcher, BankAdapter.OnItemClickListener {
    /**
     * True while the password field masks its text; it starts true, so the first tap on the eye
     * toggle reveals the password.
     */
    private boolean isHidden = true;
    private View mRootView;
    private BusCodeBean mBusCodeBean;
    private View mNetError;
    private View mNoBusCode;
    private View mRefreshIcon;
    private LinearLayout mBottomPay;
    /**
     * Kept in a field so that onDestroy can cancel the last refresh animation.
     */
    private RotateAnimation rotateAnimation;
    private ImageView mBuscodeIcon, mMoreInfoIv;
    private TextView mBankName, mBankNum, mPayCodeDesc,mShowPwdBtn;
    /**
     * Until the first code is shown, onResume calls initBusCode(true); once showSuccessPaycode
     * clears this flag, onResume calls initBusCode(false).
     */
    private boolean isFirst = true;
    /**
     * The agreement box starts checked; the open_code branch refuses to proceed while this is
     * false.
     */
    private boolean agreeMent = true;
    //绑定银行卡
    private static final int BIND_BANK_CARD = 999;
    private BankCardsPopupWindow mBankCardsPopupWindow;
    private final static int REQUEST_FACE = 777;
    private ImageView mAgreeMentButton;
    private TextView mOpenBtn;
    private NoticeWindow mNoticeWindow;
    /**
     * Set only when a login screen is launched, so that onLoginStateChanged opens the service
     * afterwards; onResume clears it again.
     */
    private boolean canNext = false;
    /**
     * One-shot flag read by onResume: true reloads the code on return. Paths whose return is
     * handled elsewhere (onActivityResult, or no reload wanted) set it false just before leaving,
     * and onResume sets it back to true.
     */
    private boolean canRefresh = true;
    private boolean payPasswordCheckResult = true;

    private BusCodePresenter mBusCodePresenter;
    private NoSecurityWindow mNoSecurityWindow;
    private TestPopupWindow mMoreInfo;

    private ImageView mBankIcon;
    private EditText mPwdEt;
    private static final int SET_PASSOWRD = 666;
    /**
     * Stub for the network error view; showNetError inflates it into mNetError on the first error.
     */
    private ViewStub mNetErrormNetError;
    private ViewStub mNoBusCodeViewStub;
    /**
     * Latest status from the presenter (card, bank, init flag); reused for switching cards,
     * listing cards and auto refresh.
     */
    private BusCodeStatusBean mBusCodeStatusBean;
    /**
     * Time in milliseconds when a code was last shown; the manual refresh throttle in onClick
     * measures against it.
     */
    private long mPreTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.bus_1BBA89));
        //不允许截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Overrides the window brightness to 0.8 while this screen is up; onBackPressed and
        // onDestroy pass -1 to hand brightness back to the system.
        changeBright(0.8f);
        setContentView(R.layout.bus_activity_bus_code);
        StatusBarUtil.statusBarLightMode(this, false);
        // The socket singleton is connected here and disconnected in onDestroy, so both calls must
        // stay paired.
        BusCodeSocketHelper impl = BusCodeSocketHelper.getInstance();
        impl.connectSocket();
        mNetErrormNetError = findViewById(R.id.net_error);
        mRootView = findViewById(R.id.container);
        mBottomPay = findViewById(R.id.bottom_pay);
        mPayCodeDesc = findViewById(R.id.pay_code_desc);
        findViewById(R.id.iv_common_back).setOnClickListener(this);

        mRefreshIcon = findViewById(R.id.code_refrsh);
        mRefreshIcon.setOnClickListener(this);
        //绑定银行卡
        findViewById(R.id.bank_layout).setOnClickListener(this);
        findViewById(R.id.tv_refresh).setOnClickListener(this);

        mNoBusCodeViewStub = findViewById(R.id.no_open);
        mBuscodeIcon = findViewById(R.id.bus_code_iv);
        mBuscodeIcon.setOnClickListener(this);

        mMoreInfoIv = findViewById(R.id.more_bus);
        mBankIcon = findViewById(R.id.bank_icon);
        mBankName = findViewById(R.id.bank_desc);
        mBankNum = findViewById(R.id.bank_num);

        mMoreInfoIv.setOnClickListener(this::showMoreInfo);

        mBusCodePresenter = new BusCodePresenter();
        // The socket helper holds the presenter only weakly, so it does not keep the presenter
        // alive after this activity lets go of it.
        WeakReference<BusCodePresenter> presenter = new WeakReference<BusCodePresenter>(mBusCodePresenter);
        impl.setBusCodePresenterWeakReference(presenter);
        // bindView has to run before any presenter call, including the initBusCode that onResume
        // makes right after onCreate.
        mBusCodePresenter.bindView(this);
        // Starts in the not-opened state; this first call inflates the stub and wires its buttons,
        // and showSuccessPaycode hides the panel later.
        showNoBusCode(true);
        isFirst = true;
        CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面UV/PV");
    }

    /**
     * Values from 0 to 1 fix the window brightness; a negative value such as -1 returns control to
     * the user's system setting, as Android's window attributes define.
     */
    public void changeBright(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a fresh menu popup on every tap and stores it in mMoreInfo, so the menu branches of
     * onClick and the popup's own dismiss button can close it.
     */
    private void showMoreInfo(View view) {
        mMoreInfo = new TestPopupWindow(this);
        mMoreInfo.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Needs a non-null status bean, because its card id is passed to the adapter; onGetBankCards
     * supplies mBusCodeStatusBean here.
     */
    private void showBankCards(List<BankCardBean> cards, BusCodeStatusBean busCodeStatusBean) {
        mBankCardsPopupWindow = new BankCardsPopupWindow(this, cards, busCodeStatusBean.getCardId());
        mBankCardsPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showNoSecurity() {
        mNoSecurityWindow = new NoSecurityWindow(BusCodeActivity.this);
        mNoSecurityWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns early while a notice is already showing, so repeated successes do not stack notice
     * windows.
     */
    private void showTimeNotice() {
        if (mNoticeWindow != null && mNoticeWindow.isShowing()) {
            return;
        }
        mNoticeWindow = new NoticeWindow(BusCodeActivity.this);
        mNoticeWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    //显示或隐藏带刷新按钮的出错界面
    private void showNetError(boolean isError, boolean isP) {
        // The stub is inflated only on the first call with isError true; a call with false before
        // then leaves it alone. The isP flag becomes the refresh button's tag. In the refresh_net
        // branch, true reopens the service through openBusCode and false re-initialises it through
        // initBusCode.
        if (mNetError == null) {
            if (isError) {
                mNetError = mNetErrormNetError.inflate();
                mNetError.findViewById(R.id.refresh_net).setTag(isP);
                mNetError.findViewById(R.id.refresh_net).setOnClickListener(this);
            }
        } else {
            //每次重新记录刷新时是直接开通还是重新初始化
            mNetError.findViewById(R.id.refresh_net).setTag(isP);
            // Visibility changes only when it differs from the request; a visible view asked to
            // show, or a hidden one asked to hide, stays as it is.
            if (mNetError.getVisibility() == View.GONE) {
                if (isError) {
                    mNetError.setVisibility(View.VISIBLE);
                }
            } else if (mNetError.getVisibility() == View.VISIBLE) {
                if (!isError) {
                    mNetError.setVisibility(View.GONE);
                }
            }
        }
        // The more-info menu (picture and word) is hidden while the error is shown and comes back
        // when the error clears.
        if (mMoreInfoIv != null) {
            if (isError) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }
        // Clearing the error does not restore the title text or the bottom pay bar;
        // showSuccessPaycode does that once a code arrives.
        if (mPayCodeDesc != null && isError) {
            mPayCodeDesc.setText(R.string.bus_title_one);
            mBottomPay.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web card-binding page for a result under BIND_BANK_CARD. With needCard true
     * (request 200, from the opening flow), canRefresh is cleared and the page's returned init
     * extra continues the opening in onActivityResult. With needCard false (request 180, from the
     * card list), canRefresh stays true, so returning simply reloads the code in onResume.
     */
    private void bindBankCards(boolean needCard, String url) {
        IcityBean icityBean = new IcityBean();
        icityBean.setCode("web");
        icityBean.setLevel(2);
        icityBean.isShowTopTitle = "1";
        icityBean.name = "添加银行卡";
        canRefresh = !needCard;
        ARouter.getInstance()
                .build("/web/WebviewActivity")
                .withParcelable("icityBean", icityBean)
                .withBoolean("init", needCard) //是否先绑卡再开通
                .withString("htmlString", url)
                .navigation(BusCodeActivity.this, BIND_BANK_CARD);
    }

    /**
     * Started without a request code, so nothing comes back through onActivityResult; the
     * canRefresh argument alone decides whether onResume reloads the code on return. SINGLE_TOP
     * reuses the web screen if it is already on top of the stack.
     */
    private void gotoWeb(String url, boolean canRefresh) {
        IcityBean icityBean = new IcityBean();
        icityBean.setGotoUrl(url);
        icityBean.setCode("web");
        icityBean.setLevel(2);
        icityBean.isShowTopTitle = "1";
        this.canRefresh = canRefresh;

        ARouter.getInstance()
                .build("/web/WebviewActivity")
                .withParcelable("icityBean", icityBean)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation();
    }

    /**
     * Works like gotoWeb but gives the page a fixed title, used for the payment result page.
     */
    private void gotoWebTitle(String url, boolean canRefresh) {
        IcityBean icityBean = new IcityBean();
        icityBean.setGotoUrl(url);
        icityBean.setCode("web");
        icityBean.setLevel(2);
        icityBean.name = "支付结果";
        icityBean.isShowTopTitle = "1";
        this.canRefresh = canRefresh;

        ARouter.getInstance()
                .build("/web/WebviewActivity")
                .withParcelable("icityBean", icityBean)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation();
    }

    /**
     * Runs before onResume when the user comes back, so a branch that leaves canRefresh false here
     * stops the reload onResume would otherwise start. Face verification, password setup and the
     * 1122 confirmation all clear canRefresh before launching, so a cancelled result leaves the
     * screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After face verification succeeds, opening is requested again with the same arguments
            // the open button uses.
            case REQUEST_FACE:
                if (resultCode == RESULT_OK) {
                    showProgressDialog();
                    mBusCodePresenter.openBusCode(true, true);
                }
                break;
            // After the wallet password is set, opening is requested again with false as its first
            // argument.
            case SET_PASSOWRD: {
                if (resultCode == RESULT_OK) {
                    showProgressDialog();
                    mBusCodePresenter.openBusCode(false, true);
                }
                break;
            }
            // Opening continues, with openBusCode(true, false), only when the web page returns
            // init true, which is the bind-then-open path from bindBankCards(true, ...).
            case BIND_BANK_CARD:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean init = data.getBooleanExtra("init", false);
                        if (init) {
                            showProgressDialog();
                            mBusCodePresenter.openBusCode(true, false);
                        }
                    }
                }
                break;
            // 1122 is the request code that showConfirmWalletPassword(BusCodeStatusBean) uses. A
            // missing result extra counts as success, but the code is drawn only if both beans
            // come back with the expected types. A false result keeps canRefresh false, so
            // onResume does not reload.
            case 1122:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", true);
                        Serializable busCodeStatusBean = data.getSerializableExtra("busCodeStatusBean");
                        Serializable busCodeBean = data.getSerializableExtra("busCodeBean");
                        String password = data.getStringExtra("password");
                        if (result) {
                            if (busCodeStatusBean instanceof BusCodeStatusBean && busCodeBean instanceof BusCodeBean) {
                                BusCodeStatusBean statusBean = ((BusCodeStatusBean) busCodeStatusBean);
                                BusCodeBean codeBean = ((BusCodeBean) busCodeBean);
                                // init is passed as false, so this path never shows the time
                                // notice.
                                showSuccessPaycode(statusBean, codeBean, false);
                            }
                        } else {
                            canRefresh = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works like showNetError for the not-opened panel. The stub is inflated on the first call
     * with true, which onCreate makes, and its agreement toggle, open button and agreement link
     * are wired to onClick. Later calls only switch visibility.
     */
    private void showNoBusCode(boolean isError) {
        if (mNoBusCode == null) {
            if (isError) {
                mNoBusCode = mNoBusCodeViewStub.inflate();
                mAgreeMentButton = mNoBusCode.findViewById(R.id.agreement_button);
                mAgreeMentButton.setOnClickListener(this);
                mOpenBtn = mNoBusCode.findViewById(R.id.open_code);
                mOpenBtn.setEnabled(true);
                mOpenBtn.setOnClickListener(this);
                mNoBusCode.findViewById(R.id.agreement).setOnClickListener(this);
            }
        } else if (mNoBusCode.getVisibility() == View.GONE) {
            if (isError) {
                mNoBusCode.setVisibility(View.VISIBLE);
            }
        } else if (mNoBusCode.getVisibility() == View.VISIBLE) {
            if (!isError) {
                mNoBusCode.setVisibility(View.GONE);
            }
        }
        if (mMoreInfoIv != null) {
            if (isError) {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.GONE);
            } else {
                ((View) mMoreInfoIv.getParent()).setVisibility(View.VISIBLE);
            }
        }
        if (mPayCodeDesc != null && isError) {
            mPayCodeDesc.setText(R.string.bus_title_one);
            mBottomPay.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.bus_code);
    }

    /**
     * Single dispatcher for the activity layout and all popups, keyed on view id; each popup
     * registers this activity as the listener for its buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sets the image for the new state first and then flips the flag, so the checked image
        // always matches the new value of agreeMent.
        if (id == R.id.agreement_button) {
            if (agreeMent) {
                mAgreeMentButton.setImageResource(R.drawable.bus_agrm_unchecked);
            } else {
                mAgreeMentButton.setImageResource(R.drawable.bus_agrm_checked);
            }
            agreeMent = !agreeMent;
        } else if (id == R.id.button_know) {
            if (mNoSecurityWindow != null) {
                mNoSecurityWindow.dismiss();
            }
        } else if (id == R.id.button_setting_security) {
            if (mNoSecurityWindow != null) {
                mNoSecurityWindow.dismiss();
            }
            startActivity(new Intent(this, NoSecurityActivity.class));
        } else if (id == R.id.bank_layout) {
            // Asks for the card list; onGetBankCards hides the progress dialog and opens the
            // popup.
            showProgressDialog();
            mBusCodePresenter.getBankCards();
        } else if (id == R.id.code_refrsh || id == R.id.tv_refresh || id == R.id.card_manager) {
            // card_manager skips the throttle and clears canRefresh; the other refresh buttons
            // fall through to the throttle below.
            if (id == R.id.card_manager) {
                canRefresh = false;
                if (mMoreInfo != null) {
                    mMoreInfo.dismiss();
                }
            } else {
                // Example: a code shown at mPreTime 10,000 ms and a tap at 12,500 give a gap of
                // 2,500, below 3,000, so the tap is ignored; a tap at 13,200 goes through.
                // Math.abs turns a clock set backwards into a positive gap as well.
                long currentTime = System.currentTimeMillis();
                long gap = Math.abs(currentTime - mPreTime);
                //防止快速刷新
                if (gap < 3 * 1000) {
                    return;
                }
            }
            // Auto refresh is stopped before the new init request, and showSuccessPaycode starts
            // it again once a code returns.
            mBusCodePresenter.stopAutoRefresh();
            showRefreshLoading();
            showProgressDialog();
            mBusCodePresenter.initBusCode(false);
            if (id != R.id.card_manager) {
                CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面刷新按钮点击量");
            }
        } else if (id == R.id.bus_code_iv) {
            // Shows the enlarged code in a PayCodeFragment, reusing the fragment already attached
            // under this tag; it reads mBusCodeBean, which showSuccessPaycode assigns.
            if (mBusCodeBean == null) {
                return;
            }
            Fragment paycode = getSupportFragmentManager().findFragmentByTag("PayCodeFragment");
            if (paycode != null && paycode instanceof PayCodeFragment) {
                ((PayCodeFragment) paycode).showCode(mBusCodeBean.getIconUrl(), mBusCodeBean.getQrNo());
            } else {
                PayCodeFragment fragment = PayCodeFragment.getInstance(mBusCodeBean.getIconUrl(), mBusCodeBean.getQrNo());
                fragment.show(getSupportFragmentManager(), "PayCodeFragment");
            }
        } else if (id == R.id.refresh_net) {
            // The Boolean tag left by showNetError picks the retry: true reopens the service and
            // false re-initialises it. Without a network, only a toast is shown and the error view
            // stays.
            Object tag = v.getTag();
            if (NetStateUtil.isNetworkAvailable(this)) {
                if (tag instanceof Boolean) {
                    boolean p = (boolean) tag;
                    if (p) {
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
                UIToolKit.getInstance().showToastShort(this, "当前网络不可用，请检查网络");
            }
        } else if (id == R.id.open_code) {
            //同意协议才可以开通
            if (agreeMent) {
                showProgressDialog();
                // mOpenStatus true means the last init succeeded, so the button only
                // re-initialises; otherwise it starts the opening flow.
                if (mOpenStatus) {
                    mBusCodePresenter.initBusCode(true);
                } else {
                    mBusCodePresenter.openBusCode(true, true);
                    CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_未开通页面立即开通按钮点击量");
                }
            } else {
                IcityToast.getInstance().showToast(this, "请先勾选银联二维码扫码支付协议");
            }
        } else if (id == R.id.agreement) {
            //扫码支付协议
            gotoWeb("https://www.buscode.example:8443/icity/apps/areas/neimenggu/pay/index.html#/qrExplain", false);
        } else if (id == R.id.iv_common_back) {
            onBackPressed();
        } else if (id == R.id.pay_manager) {
            //支付管理
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            // Leaves canRefresh true, so coming back from payment settings reloads the code in
            // onResume.
            canRefresh = true;
            startActivity(new Intent(this, BusPaySettingActivity.class));
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面支付管理点击量");
        } else if (id == R.id.bus_record) {
            //乘车记录
            canRefresh = false;
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            gotoWeb("https://www.buscode.example:8443/icity/apps/areas/neimenggu/pay/index.html#/busRecord", false);
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面乘车记录点击量");
        } else if (id == R.id.usage_info) {
            //使用说明
            canRefresh = false;
            if (mMoreInfo != null) {
                mMoreInfo.dismiss();
            }
            gotoWeb("https://www.buscode.example:8443/icity/apps/areas/neimenggu/pay/index.html#/useExplain", false);
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_乘车码页面使用说明点击量");
        } else if (id == R.id.add_bank_cards) {
            if (mBankCardsPopupWindow != null) {
                if (mBankCardsPopupWindow.isShowing()) {
                    mBankCardsPopupWindow.dismiss();
                }
            }
            //请求新增银行卡的页面
            showProgressDialog();
            //新增银行卡的
            mBusCodePresenter.getBindBankCardsUrl(180);
        } else if (id == R.id.close_cards) {
            if (mBankCardsPopupWindow != null) {
                if (mBankCardsPopupWindow.isShowing()) {
                    mBankCardsPopupWindow.dismiss();
                }
            }
        } else if (id == R.id.button_cancel_password) {
            if (mConfirmWalletPasswordWindow != null) {
                mConfirmWalletPasswordWindow.dismiss();
            }
        } else if (id == R.id.forget_password_wallet) {
            //忘记密码
            showProgressDialog();
            // Checks first whether a wallet password exists; onPasswordSetted opens the reset
            // screen only if one does.
            mBusCodePresenter.isPasswordSetted();
        } else if (id == R.id.setting_security) {
            //确认支付密码
            // 输入密码扣款
            if (mPwdEt != null) {
                // Reads the field of the most recently built confirm window, because each
                // ConfirmWalletPasswordWindow overwrites mPwdEt. An empty entry only shows a toast
                // and leaves the window open.
                String secrity = mPwdEt.getText().toString();
                if (!TextUtils.isEmpty(secrity)) {
                    // The tag set by the window's constructor chooses the action. A
                    // BusCodeStatusBean fetches a code with this password, and an ExcessBean
                    // confirms a pending charge with it. With no tag, the window closes and
                    // nothing is sent.
                    Object tag = v.getTag();
                    if (mConfirmWalletPasswordWindow != null) {
                        mConfirmWalletPasswordWindow.dismiss();
                    }
                    if (tag != null) {
                        if (tag instanceof BusCodeStatusBean) {
                            showProgressDialog();
                            // Location is sent as one string, latitude then longitude joined by a
                            // comma, for example 40.5,111.25.
                            double latitude = BaseApplication.getUserInfo().getLatitude();
                            double longitude = BaseApplication.getUserInfo().getLongitude();
                            String ipAddress = IpUtils.getIPAddress(this);
                            mBusCodePresenter.getBusCode((BusCodeStatusBean) tag,
                                    SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                                    ipAddress, secrity, latitude + "," + longitude, false, null);
                        } else if (tag instanceof ExcessBean) {
                            showProgressDialog();
                            ExcessBean bean = (ExcessBean) tag;
                            mBusCodePresenter.confirmConsume(secrity, bean.getQrNo(), bean.getVoucherNum(), bean.getUpReserved(), bean.getReqReserved(), bean.getUniqueId());
                        }
                    }
                } else {
                    IcityToast.getInstance().showToastShort(this, "钱包密码不能为空");
                }
            }
        } else if (id == R.id.et_showpwd) {
            // isHidden true means the text is currently masked, so this branch shows the open-eye
            // icon and plain text; the flag flips after either branch.
            if (isHidden) {
                //设置EditText文本为可见的
                Drawable drawable;
                drawable = getResources().getDrawable(R.drawable.bus_icon_eye_open);
                // setCompoundDrawables draws the icon with its own bounds, so these must be set
                // explicitly: here 18 by 13 dp, converted to pixels.
                drawable.setBounds(0, 0, DeviceUtil.dpTopx(this, 18), DeviceUtil.dpTopx(this, 13));//设置边界
                if (mShowPwdBtn != null) {
                    mShowPwdBtn.setCompoundDrawables(drawable, null, null, null);//设置左图标
                }
                if (mPwdEt != null) {
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            } else {
                Drawable drawable;
                drawable = getResources().getDrawable(R.drawable.bus_icon_eye_close);
                drawable.setBounds(0, 0, DeviceUtil.dpTopx(this, 18), DeviceUtil.dpTopx(this, 13));//设置边界
                if (mShowPwdBtn != null) {
                    mShowPwdBtn.setCompoundDrawables(drawable, null, null, null);//设置左图标
                }
                //设置EditText文本为隐藏的
                if (mPwdEt != null) {
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
            isHidden = !isHidden;

            //切换后将EditText光标置于末尾
            if (mPwdEt != null) {
                mPwdEt.postInvalidate();
                CharSequence charSequence = mPwdEt.getText();
                if (charSequence != null) {
                    // The cast holds because an EditText's text is Editable, which is Spannable.
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        }
    }

    /**
     * One linear turn from 0 to 359 degrees around the icon's centre, lasting 500 ms, with no
     * repeat and no fill afterwards, so the icon ends in its original orientation. Each call
     * replaces the field with a new animation.
     */
    private void showRefreshLoading() {
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setFillAfter(false);
        mRefreshIcon.startAnimation(rotateAnimation);
    }

    /**
     * The result returns under SET_PASSOWRD; canRefresh is cleared so onResume leaves the
     * reopening to onActivityResult.
     */
    private void setWalletPasword() {
        canRefresh = false;
        ARouter.getInstance().build("/user/ForgetWalletPasswordActivity").navigation(this, SET_PASSOWRD);
    }

    /**
     * The result returns under 1122 with the beans and the result flag that onActivityResult
     * reads; canRefresh is cleared first for the same reason.
     */
    private void showConfirmWalletPassword(BusCodeStatusBean busCodeStatusBean) {
        canRefresh = false;
        ARouter.getInstance().build("/bus/ConfirmPasswordActivity")
                .withSerializable("bean", busCodeStatusBean).navigation(this, 1122);
    }

    /**
     * Puts the order number on the clipboard under the label orderNum, replacing the current
     * primary clip.
     */
    public void copyToClipboard(String orderNum) {
        ClipData mClipData = ClipData.newPlainText("orderNum", orderNum);
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(mClipData);
    }

    @Override
    public void showProgress() {

    }

    /**
     * Result of getBusCode. The status bean is stored before the switch, so even a failure updates
     * mBusCodeStatusBean. Code 110 leaves both the not-opened panel and the error view showing,
     * with the retry mode taken from isInit: a failed opening retries the opening, and a failed
     * refresh re-initialises.
     */
    @Override
    public void onGetBusCode(int code, BusCodeStatusBean busCodeStatusBean, BusCodeBean busCodeBean, String msg, boolean init) {
        this.mBusCodeStatusBean = busCodeStatusBean;
        switch (code) {
            case BusCodePresenter.NET_ERROR:
                IcityToast.getInstance().showToastShort(this, TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                hideProgressDialog();
                if (busCodeStatusBean.isInit()) {
                    showNoBusCode(true);
                    showNetError(true, true);
                } else {
                    showNoBusCode(true);
                    showNetError(true, false);
                }
                break;
            case BusCodePresenter.UNLOGIN:
                //需要登录
                IcityToast.getInstance().showToastShort(this, "未登录");
                hideProgressDialog();
                break;
            case BusCodePresenter.SUCCESS:
                //成功
                showSuccessPaycode(busCodeStatusBean, busCodeBean, init);
                break;
            // 340 leaves the progress dialog as it is and only stops the next onResume from
            // reloading.
            case BusCodePresenter.NEW_DEVICE:
                //出错
                canRefresh = false;
                break;
            default:
                IcityToast.getInstance().showToastShort(this, TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                hideProgressDialog();
        }
    }

    private void showSuccessPaycode(BusCodeStatusBean busCodeStatusBean, BusCodeBean busCodeBean, boolean init) {
        this.mBusCodeStatusBean = busCodeStatusBean;
        hideProgressDialog();
        //隐藏刷新
        showNetError(false, busCodeStatusBean.isInit());
        //隐藏顶部未开通状态
        showNoBusCode(false);
        //刷新付款
        PictureUtils.loadPictureIntoView(BusCodeActivity.this, busCodeStatusBean.getIconUrl(),
                mBankIcon, R.drawable.bus_bank_g);
        mBankName.setText(busCodeStatusBean.getBankName());
        // The card field is shown in brackets, so a value of 1234 appears as (1234).
        mBankNum.setText("(" + busCodeStatusBean.getBankCard() + ")");
        try {
            // Glide fetches the bank logo first, then CodeUtils.createImage encodes getQrNo as a
            // square image of size dp_400px with the logo embedded. If the logo fails to load, the
            // bundled logo is used instead, so a code is drawn either way.
            Glide.with(BusCodeActivity.this).asBitmap().load(busCodeBean.getIconUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = CodeUtils.createImage(busCodeBean.getQrNo(),
                                    getResources().getDimensionPixelOffset(R.dimen.dp_400px),
                                    getResources().getDimensionPixelOffset(R.dimen.dp_400px),
                                    resource);
                            mBuscodeIcon.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap bitmap = CodeUtils.createImage(busCodeBean.getQrNo(),
                                    getResources().getDimensionPixelOffset(R.dimen.dp_400px),
                                    getResources().getDimensionPixelOffset(R.dimen.dp_400px),
                                    BitmapFactory.decodeResource(getResources(), R.drawable.bus_qrcode_logo));
                            mBuscodeIcon.setImageBitmap(bitmap);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showNetError(true, busCodeStatusBean.isInit());
        }
        //告知用户
        //是否显示第一次进入提醒用户
        boolean isNoticed = SpHelper.getInstance().readBooleanPreferences("bus_open_status", false);
        if (!isNoticed) {
            //首次告知需要开启 应用锁设置
            if (busCodeStatusBean.isInit()) {
                showNoSecurity();
                SpHelper.getInstance().writeToPreferences("bus_open_status", true);
            }
        }
        //使用自动刷新
        mBusCodeBean = busCodeBean;
        // An enlarged view that is already open is updated in place, so it shows the same code as
        // the main image.
        Fragment paycode = getSupportFragmentManager().findFragmentByTag("PayCodeFragment");
        if (paycode instanceof PayCodeFragment) {
            ((PayCodeFragment) paycode).showCode(mBusCodeBean.getIconUrl(), mBusCodeBean.getQrNo());
        }
        // Any previous schedule is stopped before a new one starts. The new schedule uses the
        // stored bean with init cleared, the device id from preferences, the current IP address
        // and the same latitude,longitude string.
        if (mBusCodePresenter != null) {
            double latitude = BaseApplication.getUserInfo().getLatitude();
            double longitude = BaseApplication.getUserInfo().getLongitude();
            mBusCodePresenter.stopAutoRefresh();
            mBusCodeStatusBean.setInit(false);
            String ipAddress = IpUtils.getIPAddress(this);

            mBusCodePresenter.autoRefresh(mBusCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                    ipAddress, latitude + "," + longitude);
        }
        // Restarts the 3-second manual refresh throttle and marks the first load as done, so later
        // resumes call initBusCode(false).
        mPreTime = System.currentTimeMillis();
        isFirst = false;
        if (mPayCodeDesc != null) {
            mPayCodeDesc.setText(R.string.bus_title_three);
        }
        if (mBottomPay != null) {
            mBottomPay.setVisibility(View.VISIBLE);
        }
        // init comes only from onGetBusCode's argument; the 1122 result path always passes false.
        if (init) {
            showTimeNotice();
        }
    }

    /**
     * Code 140 opens the card popup with the current card id; code 130 reports that the user is
     * not logged in; every other code, 110 included, shows the same busy toast.
     */
    @Override
    public void onGetBankCards(int code, List<BankCardBean> cards) {
        hideProgressDialog();
        if (code == BusCodePresenter.SUCCESS) {
            showBankCards(cards, mBusCodeStatusBean);
        } else {
            if (code == BusCodePresenter.UNLOGIN) {
                IcityToast.getInstance().showToastShort(this, "未登录");
            } else {
                //接口出错和人气太旺
                if (code == BusCodePresenter.NET_ERROR) {
                    IcityToast.getInstance().showToastShort(this, "人气太旺了");
                } else {
                    IcityToast.getInstance().showToastShort(this, "人气太旺了");
                }
            }
        }
    }

    /**
     * Set true by a successful onInitBusCode and false by any other result; the open button reads
     * it to choose between re-initialising and opening.
     */
    private boolean mOpenStatus = false;

    /**
     * Result of initBusCode. Code 140 means the service is already open, so a code is requested at
     * once with init cleared. With pwd true, the request goes straight to getBusCode when
     * getOperatorType returns 1, 2 or 3, and otherwise goes to the password confirmation screen.
     * Code 110 shows the error view in re-init mode.
     */
    @Override
    public void onInitBusCode(int code, BusCodeStatusBean busCodeStatusBean, boolean pwd) {
        if (code == BusCodePresenter.SUCCESS) {
            mOpenStatus = true;
            showNetError(false, false);
            busCodeStatusBean.setInit(false);
            double latitude = BaseApplication.getUserInfo().getLatitude();
            double longitude = BaseApplication.getUserInfo().getLongitude();
            // Builds the same latitude,longitude string as elsewhere, for example 40.5,111.25.
            StringBuilder location = new StringBuilder();
            location.append(latitude).append(",").append(longitude);
            String ipAddress = IpUtils.getIPAddress(this);
            if (pwd) {
                //钱包支付
                int operatorType = NetStateUtil.getOperatorType(this);
                if (operatorType == 1 || operatorType == 2 || operatorType == 3) {
                    mBusCodePresenter.getBusCode(busCodeStatusBean,
                            SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                            ipAddress, null, location.toString(), false, null);
                } else {
                    //输入密码确认
                    hideProgressDialog();
                    // The dialog is hidden before leaving, because the confirmation screen's
                    // result under 1122 continues the flow.
                    showConfirmWalletPassword(busCodeStatusBean);
                }
            } else {
                mBusCodePresenter.getBusCode(busCodeStatusBean, SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                        ipAddress, null, location.toString(), false, null);
            }
        } else if (code == BusCodePresenter.NET_ERROR) {
            //接口出错和人气太旺
            mOpenStatus = false;
            hideProgressDialog();
            showNetError(true, false);
        } else {
            // Any other code hides the error and shows the not-opened panel, leaving the open
            // button to start over.
            mOpenStatus = false;
            hideProgressDialog();
            showNetError(false, false);
            showNoBusCode(true);
        }
    }

    /**
     * Only an existing password leads anywhere: the reset screen opens with forget true and no
     * request code, and canRefresh false keeps the return from reloading. When no password is set,
     * the dialog is simply hidden.
     */
    @Override
    public void onPasswordSetted(boolean isSetted) {
        hideProgressDialog();
        if (isSetted) {
            //已经设置
            // 重置密码
            canRefresh = false;
            ARouter.getInstance().build("/user/ForgetWalletPasswordActivity")
                    .withBoolean("forget", true).navigation();
        }
    }

    /**
     * Result of openBusCode; each code names the next step of the opening flow, and several steps
     * come back here through onActivityResult or onLoginStateChanged.
     */
    @Override
    public void onOpenBusCode(int code, BusCodeStatusBean busCodeStatusBean, boolean pwd, boolean needBankCard) {
        switch (code) {
            case BusCodePresenter.NET_ERROR:
                //接口出错和人气太旺
                hideProgressDialog();
                showNetError(true, true);
                break;
            case BusCodePresenter.UNREALNAME:
                //参数出错
                hideProgressDialog();
                canRefresh = false;
                break;
            // 130 opens the login screen after registering this activity as a login watcher with
            // canNext set, and onLoginStateChanged then repeats openBusCode(true, true). onResume
            // clears both, so this works only if the login callback arrives before the activity
            // resumes.
            case BusCodePresenter.UNLOGIN:
                //需要登录(执行登录结束后自动开通)
                hideProgressDialog();
                canNext = true;
                canRefresh = false;
                //登录成功后自动回调
                LoginUtil.getInstance().registerLoginStateWatcher(this);
                ARouter.getInstance().build("/login/LoginActivity")
                        .navigation();
                break;
            case BusCodePresenter.SUCCESS:
                if (busCodeStatusBean != null) {
                    hideProgressDialog();
                    if (pwd) {
                        busCodeStatusBean.setInit(true);
                        showConfirmWalletPassword(busCodeStatusBean);
                    } else {
                        busCodeStatusBean.setInit(true);
                        double latitude = BaseApplication.getUserInfo().getLatitude();
                        double longitude = BaseApplication.getUserInfo().getLongitude();
                        String ipAddress = IpUtils.getIPAddress(this);
                        mBusCodePresenter.getBusCode(busCodeStatusBean,
                                SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                                ipAddress, null, latitude + "," + longitude, false, null);
                    }
                } else {
                    hideProgressDialog();
                    showNetError(true, true);
                }
                break;
            // 150: with face verification on record, a bank card URL is requested under 200 only
            // when needBankCard is true, keeping the dialog up until onGetBindBankCardsUrl. With
            // only phone real-name verification, the face screen opens under REQUEST_FACE.
            // Otherwise the dialog just closes.
            case BusCodePresenter.UNBIND:
                //未进行刷脸
                if (getAuthLevel()) {
                    //已经实名认证，请求添加银行卡页面
                    if (needBankCard) {
                        mBusCodePresenter.getBindBankCardsUrl(200);
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    if (isOcr()) {
                        hideProgressDialog();
                        canRefresh = false;
                        ARouter.getInstance().build("/direct/FaceAccountVerifyActivity").navigation(this, REQUEST_FACE);
                    } else {
                        hideProgressDialog();
                        canRefresh = false;
                    }
                }

                break;
            // Confirmation proceeds only with a non-empty card id; without one, the error view
            // appears in reopen mode.
            case BusCodePresenter.UNSUCCSS:
                //二次确认
                hideProgressDialog();
                if (busCodeStatusBean != null && !TextUtils.isEmpty(busCodeStatusBean.getCardId())) {
                    busCodeStatusBean.setInit(true);
                    showConfirmWalletPassword(busCodeStatusBean);

                } else {
                    showNetError(true, true);
                }
                break;
            // The password setup screen's result comes back under SET_PASSOWRD and requests
            // opening again.
            case BusCodePresenter.UNSET_PASSWORD:
                //未设置支付密码
                hideProgressDialog();
                setWalletPasword();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored face real-name check for authenticated users and false otherwise; the
     * cast assumes an authenticated user bean is an AuthUserInfoBean.
     */
    public boolean getAuthLevel() {
        UserInfoBean mUserInfoBean = SpHelper.getInstance().getUserInfoBean();
        if (mUserInfoBean.isAuthenticate()) {
            AuthUserInfoBean authUserInfoBean = (AuthUserInfoBean) mUserInfoBean;
            //人脸识别
            return authUserInfoBean.faceRealNameCheck;
        }
        return false;
    }

    /**
     * Same lookup as getAuthLevel but returns the phone real-name check; it is false for
     * unauthenticated users.
     */
    public boolean isOcr() {
        UserInfoBean mUserInfoBean = SpHelper.getInstance().getUserInfoBean();
        if (mUserInfoBean.isAuthenticate()) {
            AuthUserInfoBean authUserInfoBean = (AuthUserInfoBean) mUserInfoBean;
            return authUserInfoBean.phoneRealNameCheck;
        }
        return false;
    }

    /**
     * requsest echoes the argument given to getBindBankCardsUrl: 200 from the opening flow and 180
     * from the card list's add button. Only the opening flow redirects to login on 130. Code 190
     * reports the card limit, and 120 just hides the dialog.
     */
    @Override
    public void onGetBindBankCardsUrl(int code, String uri, int requsest) {
        if (code == BusCodePresenter.SUCCESS) {
            //true 绑定银行卡之后，再开通(200)    false  刷新支付码页面
            hideProgressDialog();
            if (requsest == 200) {
                //从未添加银行卡界面进入，按钮为添加银行卡
                bindBankCards(true, uri);
                CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_未添加银行卡页面添加按钮点击量");
                //从刷新界面进入过来
            } else {
                bindBankCards(false, uri);
            }
        } else {
            if (code == BusCodePresenter.NET_ERROR) {
                hideProgressDialog();
                IcityToast.getInstance().showToastShort(this, "人气太旺了");
            } else if (code == BusCodePresenter.UNLOGIN) {
                //未登录
                hideProgressDialog();
                //登录
                if (requsest == 200) {
                    canNext = true;
                    canRefresh = false;
                    //登录成功后自动回调
                    LoginUtil.getInstance().registerLoginStateWatcher(this);
                    ARouter.getInstance()
                            .build("/login/LoginActivity").navigation();
                }
            } else if (code == BusCodePresenter.BIND_LIMIT) {
                //绑定数量已达上限
                 hideProgressDialog();
                IcityToast.getInstance().showToastShort(this, "绑定银行卡数量已达上限");
            } else if (code == BusCodePresenter.UNREALNAME) {
                hideProgressDialog();
            }
        }

    }

    /**
     * Opens the payment result page with bindId as the orderNumber query parameter and canRefresh
     * true, so returning reloads the code.
     */
    @Override
    public void onShowResult(String bindId) {
        gotoWebTitle("https://www.buscode.example:8443/icity/apps/areas/neimenggu/pay/index.html" + "?orderNumber=" + bindId + "#home", true);
    }

    /**
     * The arguments are the same fields the ExcessBean branch of setting_security later passes to
     * confirmConsume; the bean is built on the UI thread and, unless the ride is by face, goes to
     * the pay password sheet, as on the code tab.
     */
    @Override
    public void onShowSecurityConfirm(String qrNo, String voucherNum, String upReserved, String reqReserved, String uniqueId, boolean hasPassword) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExcessBean bean = new ExcessBean();
                bean.setQrNo(qrNo);
                bean.setReqReserved(reqReserved);
                bean.setUpReserved(upReserved);
                bean.setVoucherNum(voucherNum);
                bean.setUniqueId(uniqueId);
                if (!hasPassword) {
                    showConfirmWalletPassword(bean);
                }
            }
        });
    }

    /**
     * Launched without a request code, so its outcome never reaches onActivityResult; it reads the
     * password flag from mBusCodeStatusBean, so a status bean must already be stored.
     */
    private void showConfirmWalletPassword(ExcessBean bean) {
        canRefresh = false;
        ARouter.getInstance().build("/bus/ConfirmPasswordActivity")
                .withSerializable("bean", bean)
                .withBoolean("password", mBusCodeStatusBean.isPayPasswordCheckResult())
                .navigation();
    }

    /**
     * Code 210 reports a wrong password, 140 reports success, and anything else shows the busy
     * toast; the dialog is hidden in every case.
     */
    @Override
    public void onConfirmConsume(int code, String msg) {
        hideProgressDialog();
        if (code == BusCodePresenter.ERROR_PASSWORD) {
            IcityToast.getInstance().showToastShort(this, "密码错误");
        } else if (code == BusCodePresenter.SUCCESS) {
            IcityToast.getInstance().showToastShort(this, "成功");
        } else {
            IcityToast.getInstance().showToastShort(this, "人气太旺了");
        }
    }

    /**
     * Auto refresh stops whenever the screen is hidden and restarts only after the next successful
     * code, which onResume requests when canRefresh allows.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBusCodePresenter != null) {
            mBusCodePresenter.stopAutoRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when no leaving path cleared canRefresh; isFirst picks initBusCode(true)
        // until the first code has been shown.
        if (canRefresh) {
            if (isFirst) {
                mBusCodePresenter.initBusCode(true);
            } else {
                mBusCodePresenter.initBusCode(false);
            }
            showProgressDialog();
        }
        // Resetting the flags here makes each setting before leaving apply to one return only, and
        // any pending login watch is dropped.
        canRefresh = true;
        canNext = false;
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
    }

    /**
     * 登录成功后自动开通
     *
     * @param isLogin
     */
    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Unregisters on any state change, so one login triggers at most one automatic opening;
        // canNext limits it to watches started by onOpenBusCode or onGetBindBankCardsUrl.
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        if (isLogin && canNext) {
            canNext = false;
            //直接开通，不用获取认证状态
            showProgressDialog();
            mBusCodePresenter.openBusCode(true, true);
        }
    }

    /**
     * Copies the chosen card into the stored status bean and requests a new code with it; with no
     * status bean yet, it re-initialises instead.
     */
    @Override
    public void onItemClick(BankCardBean bean) {
        //选择了其他银行卡，用该银行卡重新获取乘车码
        if (mBankCardsPopupWindow != null) {
            if (mBankCardsPopupWindow.isShowing()) {
                mBankCardsPopupWindow.dismiss();
            }
        }
        if (mBusCodeStatusBean != null) {
            mBusCodeStatusBean.setBankCard(bean.getBankCard());
            mBusCodeStatusBean.setBankName(bean.getBankName());
            // The numeric card id is stored as its decimal string, so 42 becomes "42", matching
            // the String that BankCardsPopupWindow receives from getCardId.
            mBusCodeStatusBean.setCardId(String.valueOf(bean.getCardId()));
            mBusCodeStatusBean.setIconUrl(bean.getIconUrl());
            double latitude = BaseApplication.getUserInfo().getLatitude();
            double longitude = BaseApplication.getUserInfo().getLongitude();
            showProgressDialog();
            String ipAddress = IpUtils.getIPAddress(BusCodeActivity.this);

            mBusCodePresenter.getBusCode(mBusCodeStatusBean,
                    SpHelper.getInstance().readStringPreference("DEVICE_ID"),
                    ipAddress,
                    null,
                    latitude + "," + longitude, false, null);
        } else {
            mBusCodePresenter.initBusCode(false);
        }


    }

    /**
     * Bottom menu for usage info, ride records, card management and payment management, whose taps
     * go to onClick. While it is shown, the whole activity window is dimmed to alpha 0.2, and
     * dismissing restores 1. Its close button goes through NoDoubleClickListener and dismisses
     * mMoreInfo.
     */
    public class TestPopupWindow extends PopupWindow {
        public TestPopupWindow(Context context) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_test, null, false);
            view.findViewById(R.id.usage_info).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.bus_record).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.card_manager).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.pay_manager).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.dismiss_btn).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mMoreInfo != null) {
                        if (mMoreInfo.isShowing()) {
                            mMoreInfo.dismiss();
                        }
                    }
                }
            });
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Card list popup whose item taps go to onItemClick and whose add and close buttons go to
     * onClick; the current card id is handed to BankAdapter with the list.
     */
    public class BankCardsPopupWindow extends PopupWindow {

        public BankCardsPopupWindow(Context context, List<BankCardBean> cards, String cardId) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_cards, null, false);
            RecyclerView rvBankCards = view.findViewById(R.id.rv_bank_cards);
            rvBankCards.setLayoutManager(new LinearLayoutManager(context));
            // A null or empty list leaves the RecyclerView without an adapter, so only the add and
            // close buttons remain.
            if (cards != null && !cards.isEmpty()) {
                BankAdapter bankAdapter = new BankAdapter();
                bankAdapter.setmOnItemClickListener(BusCodeActivity.this);
                bankAdapter.setmData(cards, cardId);
                rvBankCards.setAdapter(bankAdapter);
            }
            view.findViewById(R.id.add_bank_cards).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.close_cards).setOnClickListener(BusCodeActivity.this);
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Centred notice shown after an opening; its button dismisses mNoticeWindow, which
     * showTimeNotice keeps pointing at the latest window.
     */
    public class NoticeWindow extends PopupWindow {
        public NoticeWindow(Context context) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_no_notice, null, false);
            view.findViewById(R.id.button_know_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNoticeWindow != null) {
                        if (mNoticeWindow.isShowing()) {
                            mNoticeWindow.dismiss();
                        }
                    }
                }
            });
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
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
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_no_security, null, false);
            view.findViewById(R.id.button_know).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.button_setting_security).setOnClickListener(BusCodeActivity.this);
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Changes the alpha of the whole activity window, not a separate overlay; each popup sets 0.2
     * when built and back to 1 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Gives brightness back to the system before leaving; onDestroy does the same for exits that
     * skip the back button.
     */
    @Override
    public void onBackPressed() {
        changeBright(-1f);
        super.onBackPressed();
    }


    /**
     * Releases what onCreate and later calls set up: cancels the refresh animation, stops auto
     * refresh, unsubscribes the presenter and disconnects the socket connected in onCreate, all
     * before the super call.
     */
    @Override
    protected void onDestroy() {
        changeBright(-1f);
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
        BusCodeSocketHelper impl = BusCodeSocketHelper.getInstance();
        impl.disconnectSocket();
        super.onDestroy();
    }

    /**
     * The cancel button and a non-empty password submission dismiss this window when it is set.
     */
    private ConfirmWalletPasswordWindow mConfirmWalletPasswordWindow;

    /**
     * Password entry popup in two forms that differ only in the tag placed on the confirm button:
     * a BusCodeStatusBean to fetch a code, or an ExcessBean to confirm a charge. Each build
     * overwrites the activity's mPwdEt and mShowPwdBtn, which onClick reads.
     */
    public class ConfirmWalletPasswordWindow extends PopupWindow {
        public ConfirmWalletPasswordWindow(Context context, BusCodeStatusBean bean) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //如果会键盘重叠可以setOutsideTouchable(false)，
            // 同时使用setBackgroundDrawable 和setOutsideTouchable不灵敏，可以将多余的范围用view宽高代替
            setOutsideTouchable(false);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_confirm_password, null, false);
            mPwdEt = view.findViewById(R.id.et_pwd);
            mShowPwdBtn = view.findViewById(R.id.et_showpwd);
            view.findViewById(R.id.et_showpwd).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.button_cancel_password).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.forget_password_wallet).setOnClickListener(BusCodeActivity.this);
            if (bean != null) {
                view.findViewById(R.id.setting_security).setTag(bean);
            }
            view.findViewById(R.id.setting_security).setOnClickListener(BusCodeActivity.this);
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                    // Closes the keyboard the password field may have opened, along with restoring
                    // the window alpha.
                    hideInputMethod();
                }
            });
            // ADJUST_RESIZE lets the popup's window resize when the keyboard appears.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /**
         * Same layout and wiring as the first form; only the tag type on the confirm button
         * differs.
         */
        public ConfirmWalletPasswordWindow(Context context, ExcessBean bean) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //如果会键盘重叠可以setOutsideTouchable(false)，
            // 同时使用setBackgroundDrawable 和setOutsideTouchable不灵敏，可以将多余的范围用view宽高代替
            setOutsideTouchable(false);
            setFocusable(true);
            //为了防止透明和点击事件不灵
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            //背景变暗
            backgroundAlpha(0.2f);
            View view = LayoutInflater.from(context).inflate(R.layout.bus_popup_confirm_password, null, false);
            mPwdEt = view.findViewById(R.id.et_pwd);
            mShowPwdBtn = view.findViewById(R.id.et_showpwd);
            view.findViewById(R.id.et_showpwd).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.button_cancel_password).setOnClickListener(BusCodeActivity.this);
            view.findViewById(R.id.forget_password_wallet).setOnClickListener(BusCodeActivity.this);
            if (bean != null) {
                view.findViewById(R.id.setting_security).setTag(bean);
            }
            view.findViewById(R.id.setting_security).setOnClickListener(BusCodeActivity.this);
            setContentView(view);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                    hideInputMethod();
                }
            });
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
