/*
 * Runs the launch screen: it checks the certificate, asks for privacy consent, checks the login
 * token, may show a cached ad with a countdown, and then routes to MainActivity, GuideActivity or
 * a target built from a push or deep link. Control moves through the StartupPresenter and its view
 * callbacks in this order: checkCer, then onCheckTokenRes and showAdView, with onActivityResult in
 * between when consent is still missing. The token result and the ad flow finish in either order.
 * goToMain opens MainActivity only once both isTokenChecked and isAdEnd are true, so whichever
 * finishes last does the navigation. When the fingerprint state asks for it, a non-cancelable
 * fingerprint dialog replaces the direct navigation. A launch flagged as a return from the
 * background only shows a new ad and then finishes.
 */
package com.caldanor.icity.dazhousc.modules.splash.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DateTimeUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.guide.GuideActivity;
import com.caldanor.icity.dazhousc.modules.main.activity.PrivacyRemindActivity;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.dazhousc.modules.splash.contract.StartupContract;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;
import com.caldanor.icity.dazhousc.modules.splash.model.WebJsonBean;
import com.caldanor.icity.dazhousc.modules.splash.presenter.StartupPresenter;
import com.caldanor.icity.dazhousc.receiver.JPushBean;
import com.caldanor.icity.ib.IcityApplication;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUserBean;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the StartupContract view that receives the certificate, token and ad results, and as
 * the target of the fingerprint dialog's success and cancel callbacks.
 */
public class SplashActivity extends BaseActivity implements StartupContract.View, FingerprintAuthDialogFragment.FingerprintAuthCallback, FingerprintAuthDialogFragment.FingerprintCancelCallback {
    private static final String TAG = "SplashActivity";
    /**
     * The countdown emits COUNT_DOWN_NUM down to 0, one value per second, so a value of 2 shows
     * "2", "1", "0" over about two seconds before the ad ends.
     */
    private static final int COUNT_DOWN_NUM = 2;
    /**
     * Returned when "buildLocal" was never written. Since -1 is below the threshold of 50 in
     * checkAdAndGuide, a fresh install shows the guide.
     */
    private static final int DEFAULT_LOCAL_BUILD = -1;
    private static final int FOR_RESULT_PERMISSION_REMIND = 0x65;
    private static final int PRIVACY_REMIND_REQUEST_CODE = 105;
    /**
     * Holds the same single permission that checkPermissionThenInit and onRequestPermissionsResult
     * base init's argument on.
     */
    public static final String[] REMIND_PERMISSIONS_NEW = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };
    private ImageView adImageView;
    private LinearLayout mAdClick;
    private TextView adTime;
    /**
     * Cached ads parsed from the "icity_splash_ad_download" preference. checkFileExist removes
     * entries whose image file is missing and rewrites that preference, so indices into this list
     * can shift during checkAdIfExist.
     */
    private ArrayList<AdImageBean> localAd;
    /**
     * Set only from the "args" bundle. In this mode no token check runs, and the end of an ad
     * finishes the activity instead of opening MainActivity.
     */
    private boolean isAppResumeFromBack = false;
    private ObjectAnimator animator;
    private boolean isDeepLink = false;
    private boolean isNotice = false;
    private JPushBean mJPushBean;
    private boolean isNeedShowLocalAd;
    private boolean isNeedShowGuide;
    /**
     * One of the two gates goToMain checks. It is set when the ad has played out or when no ad
     * will be shown.
     */
    private boolean isAdEnd = false;
    private boolean trustPrivacy = false;
    /**
     * Set by showAdView. In normal mode isShowAd does nothing past the guide check until this
     * becomes true.
     */
    private boolean mGetAdFromNetEnd;
    /**
     * Index into localAd of the ad to show or open on click. -1 means no ad has been chosen.
     */
    private int adIndex = -1;
    private Disposable countDownDisposable;
    /**
     * The other gate of goToMain. It is set by onCheckTokenRes whether the check succeeded or
     * failed.
     */
    private boolean isTokenChecked = false;
    private FingerprintUserBean userBean;
    private FingerprintUtil fingerprintUtil;
    private FingerprintAuthDialogFragment fingerprintDialogFragment;
    private WebJsonBean webJsonBean;
    private View mAdSkip;
    private boolean isNeedFingerVerify = false;    //是否需要进行指纹认证
    private Boolean isShortCut = false;//是否是快捷方式 闪屏界面深度链接传动
    private StartupPresenter presenter;
    /**
     * Stored build marker read in checkAdAndGuide. Values below 50 turn on the guide.
     */
    private int buildLocal;

    @Override
    public String getTitleName() {
        return ResourcesUtil.getString(this, R.string.shell_splash_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //显示状态栏，就必须在setContentView前调用父类方法，否则不显示状态栏
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        LogProxy.d(TAG, "Splash_onCreate_start------->" + System.currentTimeMillis());
        setContentView(R.layout.shell_layout_activity_splash);
        /*全屏显示*/
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        presenter = new StartupPresenter(this);
        fingerprintUtil = new FingerprintUtil(this);
        // The current user's fingerprint setting. Its intOpen value decides below whether
        // navigation goes through the fingerprint dialog.
        userBean = FingerprintUtil.getCurrentUser();
        //指纹验证状态为半开时进行该流程
        if (userBean.intOpen == FingerprintUserBean.INT_FINGERPRINT_OPEN_HALF && LoginUtil.getInstance().isLogin())
            isNeedFingerVerify = true;
        //用户已经同意弹出框后再设置别名
        if (SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false))
            presenter.setJpushAlias();
        localAd = new ArrayList<>();
        //检测intent中是否有内嵌跳转参数
        initIntent();
        adImageView = findViewById(R.id.image_ad);
        mAdClick = findViewById(R.id.image_ad_click);
        adTime = findViewById(R.id.text_ad_time);

        //跳过按钮点击
        mAdSkip = findViewById(R.id.ad_skip);
        // The skip button disposes the countdown first so its subscriber cannot fire a second
        // navigation. It then calls goToMain2, which ignores the token and ad gates.
        mAdSkip.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (countDownDisposable != null)
                    countDownDisposable.dispose();
                countDownDisposable = null;
                goToMain2();
            }
        });
        // Loads the cached ad list and the guide flag here, so both are ready before init and
        // showAdView read them.
        checkAdAndGuide();
        LogProxy.d(TAG, "Splash_onCreate_end-------->" + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        LogProxy.d(TAG, "onResume_start------->" + System.currentTimeMillis());
        //activity引入指纹弹窗 重进activity 需显示指纹弹窗
        showFingerprintDialog();
        try {
            // Re-read from storage on each resume, so the value reflects the consent saved after
            // the privacy screen.
            trustPrivacy = SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false);
            //首次创建且不是从后台切回时校验证书
            if (isCreate && !isAppResumeFromBack) {
                LogProxy.d(TAG, "checkCer start------->" + System.currentTimeMillis());
                // Starts the startup chain. The checkCer view callback leads to the privacy screen
                // or straight to init.
                presenter.checkCer();
            }

            //用户如果是同意了协议，从后台回到前台的时候去获取新闪屏页
            if (isAppResumeFromBack && trustPrivacy)
                presenter.getAd();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported to Umeng and swallowed, so super.onResume below still runs.
            MobclickAgent.reportError(this, e);
        }
        super.onResume();
        LogProxy.d(TAG, "onResume_end-------->" + System.currentTimeMillis());
        LogProxy.d(TAG, "onResume_end-------->" + System.currentTimeMillis());
    }

    /*
     * 弹出协议内容，都阅读后执行native的弹框确认
     * */
    private void showPrivacyRemindPopUp() {
        // Without stored consent, PrivacyRemindActivity opens for a result that onActivityResult
        // handles. The zero transition animations keep the switch from showing.
        if (!trustPrivacy) {
            //如果没同意协议则弹出协议弹窗
            Intent intent = new Intent(this, PrivacyRemindActivity.class);
            startActivityForResult(intent, PRIVACY_REMIND_REQUEST_CODE);
            overridePendingTransition(0, 0);
        } else {
            //已同意协议，直接做初始化
            showPermissionRemindPopup();
        }
    }

    /*登录状态、设备支持指纹、app开启了指纹功能、已经录入指纹时弹出指纹验证框
     * */
    private void showFingerprintDialog() {
        // Stops a second dialog from stacking on one that is already visible.
        if (fingerprintDialogFragment != null && fingerprintDialogFragment.isVisible())
            return;
        //判断是否登录过、硬件是否支持、app是否开启过指纹、是否录入系统指纹
        if (!LoginUtil.getInstance().isLogin() || !fingerprintUtil.isHardwareEnable()
                ||
                (userBean.intOpen != FingerprintUserBean.INT_FINGERPRINT_OPEN_HALF && userBean.intOpen != FingerprintUserBean.INT_FINGERPRINT_OPEN)
                || !fingerprintUtil.isRegisteredFingerprint())
            return;
        fingerprintDialogFragment = new FingerprintAuthDialogFragment();
        fingerprintDialogFragment.show(getSupportFragmentManager(), "finger_print");
        // Made non-cancelable so the user can leave it only through onAuthCallback or onCancel.
        // onCancel ends the process.
        fingerprintDialogFragment.setCancelable(false);
    }

    private void showPermissionRemindPopup() {
        LogProxy.d(TAG, "showPermissionRemindPopup start------->"+ System.currentTimeMillis());
        // Always passes false, so the token check from this path does not load device info.
        init(false);
        LogProxy.d(TAG, "showPermissionRemindPopup end------->"+ System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogProxy.d(TAG, "onActivityResult-------->" + System.currentTimeMillis());
        // Only an OK result from the privacy screen continues startup. Any other result leaves the
        // splash screen where it is.
        if (requestCode == PRIVACY_REMIND_REQUEST_CODE && resultCode == RESULT_OK) {
            trustPrivacy = true;
            //用户已经同意弹出框后再设置别名
            if (SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false))
                presenter.setJpushAlias();
            showPermissionRemindPopup();
        }
    }
    private static final int REQUEST_READ_PHONE_STATE = 100;

    // 判断获取权限
    private void checkPermissionThenInit() {
        // An empty array from checkPermission selects init(true), which lets the token check load
        // device info.
        if (PermissionUtils.checkPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE).length == 0) {
            init(true);
        } else {
            init(false);
        }
    }

    private void initIntent() {
        try {
            LogProxy.d(TAG, "initIntent_start");
            Intent startIntent = getIntent();
            if (startIntent != null) {
                // Launches that come back from the background carry an "args" bundle with the
                // isAppResumeFromBack flag.
                Bundle args = startIntent.getBundleExtra("args");
                if (args != null) {
                    Log.d("sss", "" + args.getBoolean("isAppResumeFromBack", false));
                    if (args.getBoolean("isAppResumeFromBack", false)) {
                        isAppResumeFromBack = true;
                        Log.d("sss", "ssss");
                    }
                }
                // A "JPushBean" extra marks a launch from a push. manageSkip then routes through
                // noticeGotoMain.
                if (startIntent.hasExtra("JPushBean")) {
                    isNotice = true;
                    mJPushBean = (JPushBean) startIntent.getExtras().get("JPushBean");
                    LogProxy.d(TAG, "initIntent: from jpush");
                }
                // Links with the "dazhou" scheme carry their target as JSON in the "data" query
                // parameter.
                if (TextUtils.equals("dazhou", startIntent.getScheme())) {
                    Uri uri = startIntent.getData();
                    String data = uri.getQueryParameter("data");
                    if (!StringUtil.isValidate(data)) {
                        //需要做一次跳转
                        try {
                            webJsonBean = FastJsonUtils.getObject(data, WebJsonBean.class);
                            // Both parseInt calls only check that the id and level are integers
                            // before isDeepLink is set, so manageSkip's later parses of the same
                            // strings succeed. If parsing fails, isDeepLink stays false and
                            // startup runs normally.
                            Integer.parseInt(webJsonBean.getId());
                            Integer.parseInt(webJsonBean.getLevel());
                            isDeepLink = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(IcityApplication.getInstance(), e);
                        }
                    }
                    LogProxy.d(TAG, "initIntent: from h5");
                }

                // Only the presence of the "shortcut" extra is recorded here. extraIntent copies
                // its value to MainActivity later.
                if (startIntent.getStringExtra("shortcut") != null) {
                    isShortCut = true;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the intent leaves the flags set so far and lets startup go
            // on.
            LogProxy.d(TAG, "数据异常");
            MobclickAgent.reportError(IcityApplication.getInstance(), e);
        }
        LogProxy.d(TAG, "initIntent_end");
    }

    @Override
    public void checkCer() {
        LogProxy.d(TAG, "checkCer end------->" + System.currentTimeMillis());
        // The certificate result itself is not inspected. Startup always continues to the privacy
        // step.
        showPrivacyRemindPopUp();
    }

    @Override
    public void onCheckTokenRes(boolean isSuccess, Throwable error) {
        LogProxy.d(TAG, "onCheckTokenRes_start");
        // Set before the branch, so a failed token check still opens the gate in goToMain.
        isTokenChecked = true;
        if (!isSuccess) {
            LogProxy.e(TAG, "onCheckTokenRes() called with: isSuccess = [" + isSuccess + "], error = [" + error.getMessage() + "]");
            if (isNeedFingerVerify) {//校验失败之后是否需要指纹验证
                showFingerprintDialog();
            } else {
                goToMain();
            }
        } else {
            // On success the launch source decides the destination.
            manageSkip();
        }
        LogProxy.d(TAG, "onCheckTokenRes_end");
    }


    /**
     * ----------------------------关于特殊启动方式的处理的代码分割线 Begin------------------------------
     */
    private void manageSkip() {
        // Routes in priority order: push notice, then deep link, then guide, then normal entry.
        // Only the normal and notice routes can go through the fingerprint dialog.
        LogProxy.d(TAG, "manageSkip=[isNotice=" + isNotice + ",isDeepLink=" + isDeepLink + ",isNeedShowGuide=" + isNeedShowGuide + "]");
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        Bundle mainArgs = new Bundle();
        if (isNotice) {//消息推送跳转
            if (isNeedFingerVerify)
                showFingerprintDialog();
            else
                noticeGotoMain();
        } else if (isDeepLink) {
            // Copies the parsed deep-link fields into the IcityBean that MainActivity reads under
            // the "icityBean" key, tagged with the comefrom value "notify".
            IcityBean bean = new IcityBean();
            bean.type = webJsonBean.getType();
            bean.setComefrom("notify");
            bean.id = Integer.parseInt(webJsonBean.getId());
            bean.isShare = webJsonBean.getIsShare();
            bean.isShowTopTitle = webJsonBean.getIsShowTopTitle();
            bean.setName(webJsonBean.getTitle());
            bean.setLevel(Integer.parseInt(webJsonBean.getLevel()));
            bean.isSupportShortcut = webJsonBean.getIsSupportShortcut();
            bean.code = webJsonBean.getCode();
            bean.gotoUrl = webJsonBean.getUrl();
            mainArgs.putParcelable("icityBean", bean);
            mainIntent.putExtras(mainArgs);
            startActivity(mainIntent);
            // Clears the fullscreen window flag before finishing, as every exit to another screen
            // here does.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            finish();
        } else if (isNeedShowGuide) {
            goToGuide();

        } else {//不需要指纹校验时下一步就是进入首页
            if (isNeedFingerVerify)
                showFingerprintDialog();
            else
                goToMain();
        }
    }

    /*
     * 跳转引导页
     * */
    private void goToGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a GuideActivity already on top instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Writing 50 turns off the guide for later launches. A fresh install reads -1, which is
        // below 50, so the guide shows. After this write it reads 50, which is not below 50, so
        // the guide no longer shows.
        SpHelper.getInstance().writeToPreferences("buildLocal", 50);
        // The HTTP cache is cleared each time the guide is entered.
        FileUtils.deleteHttpCache();
        startActivity(intent);
        finish();
    }
    /**
     * ----------------------------关于特殊启动方式的处理的代码分割线 End------------------------------
     */
    private void checkAdAndGuide() {
        // The cached ad list is stored as a JSON array string. An empty string means no ads are
        // cached.
        String adDownload = SpHelper.getInstance().readStringPreference("icity_splash_ad_download", "");
        if (!TextUtils.isEmpty(adDownload)) {
            try {
                // A parse failure is reported and leaves localAd empty, so no cached ad can be
                // shown.
                ArrayList<AdImageBean> adLocal = FastJsonUtils.getArray(adDownload, AdImageBean.class);
                if (adLocal != null) {
                    localAd.addAll(adLocal);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(IcityApplication.getInstance(), e);
            }

        }

        buildLocal = SpHelper.getInstance().readIntPreference("buildLocal", DEFAULT_LOCAL_BUILD);//说明是首次安装
        // Any stored build below 50, including the default of -1, turns on the guide.
        if ((50 > buildLocal)) {//原生的版本
            isNeedShowGuide = true;
        }
    }

    private void init(boolean isLoadDevInfo) {
        LogProxy.d(TAG, "init_start------>" + System.currentTimeMillis());
        // On a normal launch the token check and the ad flow run side by side, and goToMain waits
        // for both.
        if (!isAppResumeFromBack) {
            presenter.checkToken(isLoadDevInfo);
            LogProxy.d(TAG, "init_end1------->" + System.currentTimeMillis());
            // Guide, push and deep-link launches show no ad. isAdEnd is set at once, so only the
            // token result holds up navigation.
            if (isNeedShowGuide || isNotice || isDeepLink)
                isAdEnd = true;
            else {
                presenter.getAd();
                LogProxy.d(TAG, "init_end2-->" + System.currentTimeMillis());
            }
            // Called straight away for the guide case. In the other cases it waits, because
            // mGetAdFromNetEnd stays false until showAdView runs.
            isShowAd();
        } else {//应用从后台切回前台
            //如果后台切前台则去请求一下广告
            presenter.getAd();
        }
        LogProxy.d(TAG, "init_end------->" + System.currentTimeMillis());
    }

    /**
     * Decides from the launch mode and the ad result whether to show the ad, go on toward
     * MainActivity, or finish.
     */
    private void isShowAd() {
        if (!isAppResumeFromBack) {
            if (isNeedShowGuide)
                isAdEnd = true;
            else {
                if (mGetAdFromNetEnd) {//网络请求闪屏结束
                    if (isNotice || isDeepLink)//消息推送或深度链接过来的
                        isAdEnd = true;
                    else if (isNeedShowLocalAd) {
                        // Makes the ad image visible only when there is a cached ad to show.
                        adImageView.setVisibility(View.VISIBLE);
                        showAd();
                    } else {
                        // No ad to show, so the ad gate opens and the token gate in goToMain
                        // decides whether to navigate.
                        isAdEnd = true;
                        if (isNeedFingerVerify)
                            showFingerprintDialog();
                        else
                            goToMain();
                    }
                }
            }
        } else {
            //判断是否有新闪屏，没有则结束程序
            if (isNeedShowLocalAd)
                showAd();
            else {
                // With no ad to show after a return from the background, the splash screen just
                // closes.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                finish();
            }
        }
    }

    @Override
    public void showAdView(AdImageBean adImageBean, boolean isFromNet) {
        LogProxy.d(TAG, "showAdView------->start");
        // Set even when adImageBean is null. A failed or empty network result therefore still lets
        // isShowAd go ahead, using cached ads.
        mGetAdFromNetEnd = true;
        if (adImageBean != null) {
            isNeedShowLocalAd = false;
            String adType = adImageBean.type;
            // A network ad matches a cached one when id, type and cityCode are all equal. An
            // "advert" match is shown when advertState is "1", and any other type when online is
            // 1. adIndex keeps the last match. For example, a network ad with id 7, type "web" and
            // online 0 that matches cached entry 2 gives adIndex 2 with no ad shown.
            for (int i = 0; i < localAd.size(); i++) {
                //三个属性一样就认为是同一个闪屏
                if (adImageBean.id == localAd.get(i).id && TextUtils.equals(adType, localAd.get(i).type) && TextUtils.equals(adImageBean.cityCode, localAd.get(i).cityCode)) {
                    switch (adType) {
                        case "advert":
                            if (TextUtils.equals(adImageBean.advertState, "1"))
                                isNeedShowLocalAd = true;
                            break;
                        default:
                            if (adImageBean.online == 1)
                                isNeedShowLocalAd = true;
                            break;
                    }
                    adIndex = i;
                }
            }

            //没有相同的处理
            if (adIndex == -1 && localAd != null && localAd.size() != 0) {
                adIndex = 0;
                isNeedShowLocalAd = true;
            }

        } else if (localAd.size() != 0) {
            // No network data, so the first cached ad is used.
            adIndex = 0;//没有网络数据时显示本地第一个闪屏
            isNeedShowLocalAd = true;
        } else {
            isNeedShowLocalAd = false;//本地也没有闪屏则不显示
        }
        LogProxy.d(TAG, "showAdView------->end1");
        // Hands the decision to isShowAd, which shows the ad or moves on.
        isShowAd();
        LogProxy.d(TAG, "showAdView------->end2");
    }

    /**
     * Renders the whole window in grey by putting a zero-saturation color-matrix filter on the
     * decor view's hardware layer.
     */
    private void setDark(Activity ct) {
        Paint paint = new Paint();
        //创建颜色矩阵ColorMatrix对象
        ColorMatrix colorMatrix = new ColorMatrix();
        //设置饱和度
        // 0为灰色,100为过饱和
        colorMatrix.setSaturation(0);
        //设置颜色矩阵的颜色。
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        //设置给DecorView，展示灰色效果
        ct.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    private void showAd() {
        //闪屏每天只展示一次
        String curDay = DateTimeUtil.formatTodayDate1();
        String cacheDay = SpHelper.getInstance().readStringPreference("adday");
        LogProxy.i(TAG, "showAd: curDay:" + curDay + " cacheDay:" + cacheDay);
        if (adIndex != -1 && localAd.get(adIndex) != null && !curDay.equals(cacheDay)) {
            LogProxy.i(TAG, "showAd: start--->");
            //不存在 下载失败 地址不正常;
            if (!checkAdIfExist()) {
                isAdEnd = true;//闪屏失效标志，这里要强制结束闪屏，表示main 就可以放开执行了
                //如果后台切前台切走则finish这个启动页
                if (!isAppResumeFromBack) {
                    if (isNeedFingerVerify)
                        showFingerprintDialog();
                    else
                        goToMain();
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finish();
                }
                return;
            }
            PictureUtils.loadPictureWithAnim2(this, localAd.get(adIndex).getAdImagePath(), adImageView);
            SpHelper.getInstance().writeToPreferences("adday", curDay);
            mAdClick.setVisibility(View.VISIBLE);
            // Clicking the ad area opens the ad's target through clickAdImg.
            mAdClick.setOnClickListener(noDoubleClickListener);
            // intervalRange(1, 3, 0, 1s) emits 1, 2 and 3 at 0, 1 and 2 seconds. The map turns
            // these into 3 − x, so the values shown are 2, 1 and 0. At 0 the ad ends and
            // navigation is attempted.
            Observable.intervalRange(1, COUNT_DOWN_NUM + 1, 0, 1, TimeUnit.SECONDS)
                    .map(aLong -> (COUNT_DOWN_NUM + 1) - aLong)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        adTime.setText("" + String.valueOf(aLong));
                        if (mAdSkip.getVisibility() != View.VISIBLE)
                            mAdSkip.setVisibility(View.VISIBLE);
                        LogProxy.i(TAG, "showAd: " + String.valueOf(aLong));
                        if (0 == aLong.longValue()) {
                            isAdEnd = true;
                            //如果后台切前台切走则finish这个启动页
                            if (!isAppResumeFromBack) {
                                if (isNeedFingerVerify)
                                    showFingerprintDialog();
                                else
                                    goToMain();
                            } else {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                finish();
                            }
                        }
                    }, throwable -> {
                        // Errors are logged and sent as a "showAdError" analytics event.
                        LogProxy.i(TAG, "showAd: throwable--->" + throwable.getMessage());
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "showAdError", throwable.getMessage());
                    }, () -> {
                    }, disposable -> countDownDisposable = disposable);
            LogProxy.i(TAG, "showAd: end--->");
        } else {
            // No ad chosen, or the ad was already shown today, so the ad gate opens at once.
            isAdEnd = true;//闪屏失效结束标志
            if (isNeedFingerVerify)
                showFingerprintDialog();
            else
                goToMain();
        }
    }

    private void goToMain() {
        LogProxy.i(TAG, "goToMain: isTokenChecked--->" + isTokenChecked + "   isAdEnd----------> " + isAdEnd + "  shortcut " + isShortCut);
        // Navigates only when both gates are open. For example, if the token result arrives while
        // the countdown is still at 1, this returns. When the countdown reaches 0, it sets isAdEnd
        // and calls goToMain again, which then opens MainActivity.
        if (isTokenChecked && isAdEnd) {
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            mainIntent = extraIntent(mainIntent);
            startActivity(mainIntent);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            finish();
        }
    }

    /**
     * Navigates without checking the gates. It is used by the skip button and by successful
     * fingerprint authentication.
     */
    private void goToMain2() {
        LogProxy.i(TAG, "goToMain2: isTokenChecked--->" + isTokenChecked + "   isAdEnd----------> " + isAdEnd + "  shortcut " + isShortCut);
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        mainIntent = extraIntent(mainIntent);
        startActivity(mainIntent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        finish();
    }

    /**
     * 如果启动来自快捷方式 就要把快捷方式的值传给首页
     *
     * @param mainIntent
     * @return
     */
    private Intent extraIntent(Intent mainIntent) {
        LogProxy.i(TAG, "extraIntent isShortCut:" + isShortCut);
        // The shortcut value is read again from the launch intent, not stored in a field.
        if (isShortCut)
            mainIntent.putExtra("shortcut", getIntent().getStringExtra("shortcut"));
        return mainIntent;
    }

    /**
     * 消息通知走这里跳转
     */
    private void noticeGotoMain() {
        Intent intent01 = new Intent(SplashActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        // The push's IcityBean gets the push's open value as its type and an id taken from the
        // push. The msgId and the isNoticeJump flag let MainActivity treat the launch as a
        // notification jump.
        IcityBean bean = mJPushBean.getIcityBean();
        bean.setType(mJPushBean.getOpen());
        bean.setId(StringUtil.isValidate(mJPushBean.getId()) ? 0 : Integer.valueOf(mJPushBean.getId()));
        bundle.putParcelable("icityBean", bean);
        bundle.putBoolean("isNoticeJump", true);
        bundle.putString("msgId", mJPushBean.getMsgId());
        intent01.putExtras(bundle);
        startActivity(intent01);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        finish();
    }

    /**
     * 检查本地闪屏图片是否存在，当前的不存在就找其他存在的
     *
     * @return
     */
    private boolean checkAdIfExist() {
        //判断当前index的广告不为null且有路径，则判断文件是否存在，不存在则删除该广告
        boolean isAdExist = false;
        // First checks the selected ad. If its file is missing, checkFileExist removes it from
        // localAd and adIndex is reset to -1.
        if (adIndex != -1 && localAd.get(adIndex) != null) {
            String name = localAd.get(adIndex).getAdImagePath();
            isAdExist = !TextUtils.isEmpty(name) && checkFileExist(name, adIndex);
            if (!isAdExist && !TextUtils.isEmpty(name))
                adIndex = -1;
        }

        if (isAdExist)
            return true;

        //当前的不存在，在其他广告里找第一个文件存在的
        int okIndex = -1;//不为-1就是找到了一个存在的标记
        // Then scans the remaining entries. A missing file removes that entry, and i-- revisits
        // the slot that the next entry shifted into. An earlier removal also moves adIndex down by
        // one. okIndex keeps the first entry whose file exists. For example, in [A, B, C] with
        // adIndex 1 and B missing, B is removed, A is found at 0, and adIndex becomes 0.
        for (int i = 0; i < localAd.size(); i++) {
            if (i != adIndex) {
                String name = localAd.get(i).getAdImagePath();
                if (checkFileExist(name, i))
                    okIndex = okIndex == -1 ? i : okIndex;
                else {
                    if (i < adIndex)
                        adIndex--;
                    i--;
                }
            }
        }

        if (localAd.size() > 0 && okIndex != -1) {
            adIndex = okIndex;
            return true;
        }
        return false;
    }

    /**
     * 检查广告文件是否存在
     * 如果不存在，移除该广告，在首选项中更新数据
     *
     * @param name
     * @return
     */
    private boolean checkFileExist(String name, int delIndex) {
        // An existing file returns true. A missing one removes the entry at delIndex and rewrites
        // the preference as a JSON array built by hand, such as "[a,b]" for two remaining entries,
        // or "" when none remain. The method returns false in both missing cases.
        File file = new File(name);
        if (file.exists()) {
            return true;
        } else {
            if (localAd != null && delIndex != -1 && delIndex < localAd.size()) {
                localAd.remove(localAd.get(delIndex));
                if (localAd.size() > 0) {
                    StringBuilder adStr = new StringBuilder("[");
                    for (int z = 0; z < localAd.size(); z++) {
                        String str = JSON.toJSONString(localAd.get(z));
                        adStr.append(z == localAd.size() - 1 ? str + "]" : str + ",");
                    }
                    //更新删除的首选项
                    SpHelper.getInstance().writeToPreferences("icity_splash_ad_download", adStr.toString());
                } else {
                    SpHelper.getInstance().writeToPreferences("icity_splash_ad_download", "");
                }
            }
        }
        return false;
    }

    //广告点击跳转事件
    private void clickAdImg() {
        // Builds the IcityBean for MainActivity from the clicked ad's type. A type with no branch,
        // or a null entry, opens MainActivity with an empty bundle.
        LogProxy.e("AAA", "clickAdImg---------------->");
        Intent intent01 = new Intent();
        intent01.setClass(SplashActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        if (localAd.get(adIndex) != null) {
            String adType = localAd.get(adIndex).type;
            if (TextUtils.equals(adType, "web")) {
                IcityBean bean = new IcityBean();
                bean.setFromPage("广告页");
                bean.setGotoUrl(localAd.get(adIndex).gotoUrl);
                bean.setId(localAd.get(adIndex).id);//广告id
                bean.setImgUrl(localAd.get(adIndex).imgUrl);
                bean.setType(localAd.get(adIndex).type);
                bean.setName(localAd.get(adIndex).relTitle);
                bean.setLevel(localAd.get(adIndex).level);
                bean.setCode(localAd.get(adIndex).cityCode);
                bundle.putParcelable("icityBean", bean);
            } else if (TextUtils.equals(adType, "news")) {
                IcityBean bean = new IcityBean();
                bean.setId((localAd.get(adIndex).id));//app的id，web的id
                bean.setFromPage("广告页");
                bean.setType(adType);
                bundle.putParcelable("icityBean", bean);
            } else if (TextUtils.equals(adType, "app")) {//这里可以直接将value传递给bean
                // The "app" type passes the cached value bean itself, after setting its type and
                // source page on it.
                localAd.get(adIndex).value.setType(adType);
                localAd.get(adIndex).value.setFromPage("广告页");
                bundle.putParcelable("icityBean", localAd.get(adIndex).value);
            } else if (TextUtils.equals(adType, "advert")) {
                IcityBean bean = new IcityBean();
                bean.setType(adType);
                bean.setFromPage("广告页");
                bean.setGotoUrl(localAd.get(adIndex).gotoUrl);
                bundle.putParcelable("icityBean", bean);
            } else if (TextUtils.equals(adType, "applet")) {
                IcityBean bean = new IcityBean();
                bean.setType(adType);
                IcityBean value = localAd.get(adIndex).value;
                // An applet ad whose value is null still opens with just the type set.
                if(value!=null){

                    bean.setAppletId(value.appletId);
                    bean.setPath(value.path);
                    bean.setTag(value.tag);

                }

                bundle.putParcelable("icityBean", bean);
                //小程序跳转
            } else if (TextUtils.equals(adType, "news_tuji")
                    || TextUtils.equals(adType, "news_special")
                    || TextUtils.equals(adType, "tuji")
                    || TextUtils.equals(adType, "special")) {
                IcityBean bean = new IcityBean();
                bean.setType(adType);
                bean.setFromPage("广告页");
                bean.setId(localAd.get(adIndex).id);//广告id
                bundle.putParcelable("icityBean", bean);
            } else if (TextUtils.equals(adType, "news_common") || TextUtils.equals(adType, "news")) {
                IcityBean bean = new IcityBean();
                bean.setFromPage("广告页");
                bean.setType(adType);
                bean.setGotoUrl("https://news.city-portal.example:8443/icity/apps/areas/jinan/h5-news/index.html#/"
                        + localAd.get(adIndex).id);
                bean.setId(localAd.get(adIndex).id);//广告id
                bean.setLevel(2);
                bean.isShowTopTitle = "0";//指定新闻页无头部
                bundle.putParcelable("icityBean", bean);
            } else if (TextUtils.equals(adType, "none")) {
                IcityBean bean = new IcityBean();
                bean.setType(adType);


                bundle.putParcelable("icityBean", bean);
            }


            //页面统计，点击广告统计
            ArrayMap<String, String> eventMap = new ArrayMap<String, String>();
            eventMap.put("type", localAd.get(adIndex).type);
            eventMap.put("id", String.valueOf(localAd.get(adIndex).id));
            CountlyUtil.getInstance().markPointWithMap("launchClicked",eventMap);
        }
        intent01.putExtras(bundle);
        startActivity(intent01);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        finish();
    }

    /**
     * The id switch lets one listener handle the ad area and the countdown text. The
     * countdown-text branch opens MainActivity without the shortcut extra.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.image_ad_click:
                    // Disposes the countdown before leaving, so it cannot call goToMain after the
                    // click has already navigated.
                    if (countDownDisposable != null)
                        countDownDisposable.dispose();
                    countDownDisposable = null;
                    clickAdImg();
                    break;
                case R.id.text_ad_time:
                    if (countDownDisposable != null)
                        countDownDisposable.dispose();
                    countDownDisposable = null;
                    Intent intent = new Intent(BaseApplication.getInstance(), MainActivity.class);
                    startActivity(intent);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial
            // and gives init(false).
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                init(false);
            } else {
                init(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops a running countdown from trying to navigate from a destroyed
        // activity. The presenter is then unsubscribed and released.
        if (countDownDisposable != null)
            countDownDisposable.dispose();
        countDownDisposable = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (presenter != null) {
            presenter.unSubscribe();
        }
        presenter = null;
    }

    @Override
    public void onAuthCallback(boolean isSuccess, String msg) {
        // On success, notice launches keep their push target. All others go to MainActivity
        // without the gates.
        if (isSuccess) {
            if (isNotice) {
                noticeGotoMain();
            } else {
                goToMain2();
            }
        } else {
            // On failure only a toast is shown, and the non-cancelable dialog stays up for another
            // attempt.
            UIToolKit.getInstance().showToastShort(this, "指纹验证失败");
        }
    }

    @Override
    public void onCancel() {
        // Cancelling fingerprint authentication ends the whole process, not only this screen.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause and shown again in onResume, so the dialog does not outlive the
        // visible activity.
        if (fingerprintDialogFragment != null && fingerprintDialogFragment.isVisible()) {
            fingerprintDialogFragment.dismiss();
        }
    }

}
