/*
 * Hosts the app's bottom-tab shell and routes every launch source to a destination page. onCreate
 * builds the tab bar through TabHostHelper, asks MainPresenter for tabs, version info, shortcuts
 * and public apps, and shows a one-time five-step guide tied to the tabs; the presenter answers
 * through the MainContract.View callbacks further down. Each incoming intent, at creation and
 * again through onNewIntent, passes through initIntent (shortcut, 3D Touch, city shortcut and
 * notification extras) and then getData (push payload in the data URI or the JMessageExtra extra).
 * noticeIcityBean carries a notification from initIntent to onCheckNoticeStateResult when the
 * presenter must check it first, while selectId and exitTime drive the two-stage back-button
 * behaviour.
 */
package com.caldanor.icity.dazhousc.modules.main.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.caldanor.busi_home.module.HomeFactory;
import com.caldanor.comp_update.AppVersionBean;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.ActivityLifecycleListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.view.guideview.GuideViewBundle;
import com.caldanor.icity.base.view.guideview.GuideViewFragment;
import com.caldanor.icity.base.view.guideview.Utils;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.core.ShellIcityService;
import com.caldanor.icity.dazhousc.modules.main.contract.MainContract;
import com.caldanor.icity.dazhousc.modules.main.helper.TabHostHelper;
import com.caldanor.icity.dazhousc.modules.main.presenter.MainPresenter;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.dazhousc.receiver.JPushBean;
import com.caldanor.icity.dazhousc.util.ShellClickHelperUtil;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;
import com.caldanor.icityfloat.floatingview.EasyFloat;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the MainContract view the presenter reports to and as the ChangeFragmentListener
 * through which ClickHelperUtil can switch bottom tabs.
 */
@Route(path = "/app/MainActivity")
public class MainActivity extends BaseActivity implements MainContract.View, ClickHelperUtil.ChangeFragmentListener {

    private ShellIcityService shellIcityService;
    private ShellIcityService iCityJobSchedulerService;

    /**
     * Only sets the flag; the grey filter itself is applied or removed by setDarkMode through
     * setDark.
     */
    public void setmDarkMode(boolean mDarkMode) {
        this.mDarkMode = mDarkMode;
    }

    private static final String TAG = "MainActivity";
    /**
     * Extra keys read by initIntent: IS_NOTICE_JUMP decides whether a notification is first
     * checked by the presenter, and NOTICE_MSG_ID is the message id passed to that check.
     */
    public static final String IS_NOTICE_JUMP = "isNoticeJump";
    public static final String NOTICE_MSG_ID = "msgId";
    private TabHostHelper tabHostHelper;
    /**
     * Id of the tab last reported by TabHostHelper's click listener; any value other than 0,
     * including the starting -1, makes onBackPressed switch to tab 0 instead of starting the exit
     * countdown.
     */
    private int selectId = -1;
    private MainPresenter presenter;
    /**
     * Notification target stored by initIntent while the presenter checks its state;
     * onCheckNoticeStateResult consumes it and always resets it to null.
     */
    private IcityBean noticeIcityBean;
    /**
     * True while the window is drawn in grey; setDarkMode only resets the saturation when this is
     * set.
     */
    private boolean mDarkMode = false;
    /**
     * Built only on the first run; the guide's button listeners read this field, which is assigned
     * before show, so it is set by the time any button can be clicked.
     */
    private GuideViewFragment guideViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_layout_main2);
        LogProxy.e(TAG, "onCreate");
        HomeFactory.clearModuleByType();
        // The presenter must exist before initIntent, because a notification jump may call
        // presenter.checkNoticeState from there.
        presenter = new MainPresenter(this);
        // Items whose code switches a tab (N_square, N_news) reach this screen through ClickHelperUtil.
        ClickHelperUtil.getInstance().setChangeFragmentListener(this);
        // Launch jumps are fired before initView, so initIntent must not depend on tabHostHelper;
        // it only uses the presenter and ClickHelperUtil.
        initIntent(getIntent());
        initView();
        getData();
        // These requests answer asynchronously through onGetTabs, showUpdateDialog and
        // onShortcutGot.
        presenter.getTabs();
        presenter.checkNewVersion();
        // 定位权限的结果（请求码 GET_LOCATION_CODE）交给 onRequestPermissionsResult 去定位
        ActivityCompat.requestPermissions(this, PermissionUtils.GET_PHONE_LOCATION, GET_LOCATION_CODE);
        // Dynamic launcher shortcuts exist only from API 25 (N_MR1), so the request is skipped on
        // older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            presenter.getDynamicShortcut();
        }
        // The preference helper returns Object, hence the cast; when elder mode is stored, the
        // elder home page is opened on top of this activity, which stays underneath.
        Object isOld = SpHelper.getInstance().readBooleanPreferences("isOld", false);
        if ((Boolean) isOld) {
            //长辈版。直接跳转到长辈版首页
            ARouter.getInstance().build("/older/ElderCareActivity").navigation();
        }

        CountlyUtil.getInstance().markPointWithInfo("Countly_AppStart");
        boolean guide_show_main = SpHelper.getInstance().readBooleanPreferences("guide_show_main", true);
        if (guide_show_main) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            View hintView = View.inflate(this, R.layout.guideview_left, null);
            View view0 = View.inflate(this, R.layout.shell_guideview_news, null);
            View view1 = View.inflate(this, R.layout.guideview_top, null);
            View view2 = View.inflate(this, R.layout.guideview_right, null);
            View view3 = View.inflate(this, R.layout.guideview_bottom, null);
            // Each "next" button selects the tab the following step points at before advancing:
            // the home hint moves to tab 1, view0 to 2, view1 to 3 and view2 to 4; view3 has only
            // its skip button wired.
            hintView.findViewById(R.id.tvNext).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    tabHostHelper.setTabSelect(1);
                    guideViewFragment.onNext();
                }
            });
            // Skip on any step dismisses the whole guide, not just the current step.
            hintView.findViewById(R.id.guide_skip).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideViewFragment.dismiss();
                }
            });
            view0.findViewById(R.id.guide_skip).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideViewFragment.dismiss();
                }
            });
            view1.findViewById(R.id.guide_skip).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideViewFragment.dismiss();
                }
            });
            view2.findViewById(R.id.guide_skip).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideViewFragment.dismiss();
                }
            });
            view3.findViewById(R.id.guide_skip).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideViewFragment.dismiss();
                }
            });
            view0.findViewById(R.id.tvNext).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    tabHostHelper.setTabSelect(2);
                    guideViewFragment.onNext();
                }
            });
            view1.findViewById(R.id.tvNext).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    tabHostHelper.setTabSelect(3);
                    guideViewFragment.onNext();
                }
            });
            view2.findViewById(R.id.tvNext).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    tabHostHelper.setTabSelect(4);
                    guideViewFragment.onNext();
                }
            });
            // Passed as the top transparent space of every step.
            int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
            // Five steps in tab order home, video, code, service, mine; the last two place their
            // hints by right margins converted with dp2px, while the first three use left margins
            // passed as plain values.
            GuideViewFragment.Builder builder = new GuideViewFragment.Builder().addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(findViewById(R.id.home_tab))
                    .setHintView(hintView)
                    .setDismissOnClicked(false)
                    .setHintViewMargin(35, 0, 0, 0)
                    .setTransparentSpace(0, statusBarHeight, 0, 0)
                    .setOutlineType(1)
                    .setHintViewParams(params)
                    .setHintViewDirection(3).build())
                    .addGuidViewBundle(new GuideViewBundle.Builder().setTargetView(findViewById(R.id.video_tab)).setOutlineType(1).setHintView(view0).setDismissOnClicked(false).setHintViewParams(params).setHintViewMargin(35, 0, 0, 0).setTransparentSpace(0, statusBarHeight, 0, 0).setHintViewDirection(3).build())
                    .addGuidViewBundle(new GuideViewBundle.Builder().setTargetView(findViewById(R.id.code_tab)).setOutlineType(1).setHintView(view1).setDismissOnClicked(false).setHintViewParams(params).setHintViewMargin(55, 0, 0, 0).setTransparentSpace(0, statusBarHeight, 0, 0).setHintViewDirection(3).build())
                    .addGuidViewBundle(new GuideViewBundle.Builder().setTargetView(findViewById(R.id.service_tab)).setOutlineType(1).setHintView(view2).setDismissOnClicked(false).setHintViewParams(params).setHintViewMargin(0, 0, Utils.dp2px(this, 135), 0).setTransparentSpace(0, statusBarHeight, 0, 0).setHintViewDirection(3).build())
                    .addGuidViewBundle(new GuideViewBundle.Builder().setTargetView(findViewById(R.id.mine_tab)).setOutlineType(1).setHintViewParams(params).setHintViewMargin(0, 0, Utils.dp2px(this, 170), 0).setHintView(view3).setTransparentSpace(0, statusBarHeight, 0, 0).setHintViewDirection(3).build()).setCancelable(false);
            guideViewFragment = builder.build();
            guideViewFragment.show(getSupportFragmentManager(), "hit");
            // Written straight after show, so the guide never appears again even if the user
            // leaves it halfway.
            SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        }
        // Push notifications and the badge are cleared only once the stored privacy agreement flag
        // is true, so the push SDK is not called before that.
        if (SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false)) {
            //清空推送
            JPushInterface.clearAllNotifications(this);
            JPushInterface.setBadgeNumber(this, 0);
        }
        getAd();
        // Its answer arrives in onAppPublicByModule, which feeds setupShortcutAndDirect.
        presenter.getPublicAppByModule();
    }

    /**
     * Any exception from creating or calling the service is swallowed so an ad failure cannot
     * abort onCreate.
     */
    private void getAd() {
        try {
            shellIcityService = new ShellIcityService();
            shellIcityService.getAd();
        } catch (Exception e) {

        }
    }

    /**
     * 动态修改桌面快捷
     */
    private void setupShortcutAndDirect(ArrayList<IcityBean> shortcuts) {
        // Runs on its own thread because makeShortcut may download icons with a blocking OkHttp
        // call, which Android does not allow on the main thread.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            LogProxy.i(TAG, "setupShortcut");
            try {
                // Starts empty, so when no bean has the H_dazhou_oa code the stored entry is
                // overwritten with an empty string, clearing earlier cached data.
                String json = "";
                for (IcityBean bean : shortcuts) {
                    if ("H_dazhou_oa".equals(bean.getCode())) {
                        //缓存政府直达数据
                        json = JSON.toJSONString(bean);
                        break;
                    }
                }
                // Stored before any shortcut work, so the cached data survives even if publishing
                // the shortcuts later throws.
                SpHelper.getInstance().writeToPreferences("key_gov_direct_data", json);

                // The version check is repeated here because the method is also reached from
                // onAppPublicByModule, which runs on every API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    ArrayList<ShortcutInfoCompat> shortcutInfo = new ArrayList<>();
                    for (IcityBean bean : shortcuts) {
                        ShortcutInfoCompat info = makeShortcut(bean);
                        // 图标获取失败的快捷方式跳过
                        if (info != null) {
                            shortcutInfo.add(info);
                        }
                    }
                    // Removing everything first makes the published set exactly the beans whose
                    // icons loaded; a bean whose icon fails loses any shortcut it had before.
                    ShortcutManagerCompat.removeAllDynamicShortcuts(MainActivity.this);
                    ShortcutManagerCompat.addDynamicShortcuts(MainActivity.this, shortcutInfo);
                    long end = System.currentTimeMillis();
                    LogProxy.i(TAG, "setupShortcut costtime:" + (end - start));
                }
            } catch (Exception e) {
                LogProxy.e(TAG, "setupShortcut error:" + e.toString());
            }
        }).start();
    }

    //生成桌面动态快捷方式
    private ShortcutInfoCompat makeShortcut(IcityBean appItem) {
        // The image URL is both the disk-cache key and the download address.
        String key = appItem.getImgUrl();
        //磁盘缓存
        Bitmap icon = DiskLruCacheHelper.readCacheToBitmap(key);
        LogProxy.i(TAG, "makeShortcut bitmap cache size:" + (icon == null ? "0" : icon.getByteCount()));
        // Cache miss leads to a download; a successful download is written back so the next run
        // reads it from disk, and a failed one yields null, which the caller skips.
        if (icon == null) {
            icon = getBitmapFromUrl(key);
            if (icon == null) {
                return null;
            }
            DiskLruCacheHelper.writeBitmapToCache(icon, key);
        }

        // Launches SplashActivity with the bean serialised under "shortcut", the same extra name
        // that initIntent checks first and parses back into an IcityBean.
        Intent intent = new Intent(Intent.ACTION_MAIN, null, this, SplashActivity.class);
        intent.putExtra("shortcut", JSON.toJSONString(appItem));

        // The shortcut id is the bean id as text, so the same bean keeps the same shortcut id
        // across runs.
        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(this, String.valueOf(appItem.getId()))
                .setShortLabel(appItem.getName())
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();

        return shortcutInfo;
    }

    /**
     * Blocking download; returns null for a non-successful response, a missing body, an
     * undecodable image or any exception, and try-with-resources closes the response in every
     * case.
     */
    private Bitmap getBitmapFromUrl(String url) {
        LogProxy.i(TAG, "shortcut getBitmapFromUrl:" + url);
        Bitmap bitmap = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Both save overloads strip fragment state so a recreated activity builds fresh tab fragments
     * through onGetTabs instead of restoring old ones.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        removeCacheFragments(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        removeCacheFragments(outState);
    }

    /**
     * If the saved-state registry bundle is absent, getBundle yields null and the first remove
     * throws; the catch logs it and leaves outState unchanged.
     */
    private void removeCacheFragments(Bundle outState) {
        LogProxy.i(TAG, "removeCacheFragments");
        try {
            Bundle bundle = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            bundle.remove("android:support:fragments");
            bundle.remove("android:fragments");
        } catch (Exception e) {
            LogProxy.e(TAG, "removeCacheFragments error:" + e.toString());
        }
    }

    private void initView() {
        StatusBarUtil.clearColorSetting(this);
        StatusBarUtil.setStatusBar(0D, this);
        StatusBarUtil.setStatuBarTheme(this, "0");
        LinearLayout ll_tabs = findViewById(R.id.ll_tabs);
        tabHostHelper = new TabHostHelper(this, ll_tabs);
        // Records the clicked tab id so onBackPressed knows whether the first tab is showing.
        tabHostHelper.setOnItemClickListener((id) -> {
            selectId = id;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initIntent reads the new intent directly, but getData reads getIntent(), so setIntent
        // must come first or getData would handle the old launch intent's push payload again.
        initIntent(intent);
        setIntent(intent);
        getData();
    }


    /**
     * Handles at most one launch source in priority order: a "shortcut" extra wins and returns at
     * once; otherwise stored gov-direct data is opened, then 3D Touch, city shortcut and
     * notification extras are tried in turn.
     */
    private void initIntent(Intent intent) {
        try {
            String shortcut = intent.getStringExtra("shortcut");
            if (shortcut != null) {
                IcityBean icityBean = JSON.parseObject(shortcut,
                        IcityBean.class);
                ClickHelperUtil.getInstance().doJump(icityBean, false);
                return;
            }
            // This jump happens on every call where data is stored, including onNewIntent, and
            // does not stop the checks that follow.
            String govDirectJson = SpHelper.getInstance().getGovDirect();
            if (!TextUtils.isEmpty(govDirectJson)) {
                ClickHelperUtil.getInstance().doJump(JSON.parseObject(govDirectJson, IcityBean.class), false);
            }
            String cityCode = intent.getStringExtra("cityCode");
            LogProxy.d(TAG, "initIntent: cityCode=" + cityCode);
            // 3D Touch intents carry type app, web or native; any other type builds the bean but
            // performs no jump.
            if (TextUtils.equals(intent.getStringExtra("category"), "dynamic")) {
                //3DTouch跳转
                String type = intent.getStringExtra("type");
                IcityBean bean = new IcityBean();
                bean.setType(type);
                bean.setName(intent.getStringExtra("title"));
                CountlyUtil.getInstance().markPointWithoutMap("3DTouch-" + intent.getStringExtra("title"));
                switch (type) {
                    case "app":
                        bean.setCode(intent.getStringExtra("appId"));
                        ClickHelperUtil.getInstance().doJumpWithCheck(bean, intent.getStringExtra("cityCode"), false);
                        break;
                    case "web":
                        bean.setGotoUrl(intent.getStringExtra("gotoUrl"));
                        // A missing or non-numeric "code" extra throws NumberFormatException here,
                        // which the outer catch turns into a log line and no jump.
                        bean.setLevel(Integer.parseInt(intent.getStringExtra("code")));
                        bean.setName(intent.getStringExtra("h5Title"));
                        ClickHelperUtil.getInstance().doJumpWithCheck(bean, intent.getStringExtra("cityCode"), false);
                        break;
                    case "native":
                        bean.setCode(intent.getStringExtra("code"));
                        ClickHelperUtil.getInstance().doJumpWithCheck(bean, intent.getStringExtra("cityCode"), false);
                        break;
                }
            } else if (!TextUtils.isEmpty(cityCode)) {
                String beanJson = intent.getStringExtra("icityBeanJson");
                LogProxy.d(TAG, "shortcut: beanJson=" + beanJson);
                IcityBean bean = IcityBean.toBean(beanJson);
                LogProxy.d(TAG, "shortcut: json=" + bean.toJsonStr());
                CountlyUtil.getInstance().markPointWithoutMap("快捷方式-" + bean.getName());
                ClickHelperUtil.getInstance().doJumpWithCheck(bean, intent.getStringExtra("cityCode"), false);
            } else if ((this.noticeIcityBean = intent.getParcelableExtra("icityBean")) != null) {
                String msgId = intent.getStringExtra(NOTICE_MSG_ID);
                if (intent.getBooleanExtra(IS_NOTICE_JUMP, false)) {
                    // The jump is postponed; onCheckNoticeStateResult performs it only if the
                    // message was not removed.
                    presenter.checkNoticeState(msgId);
                } else {
                    // Without the check flag the same type table as onCheckNoticeStateResult is
                    // used, but through doJumpWithCheck with an empty city code.
                    if (TextUtils.equals(noticeIcityBean.getType(), "app") || TextUtils.equals(noticeIcityBean.getType(), "web") || TextUtils.equals(noticeIcityBean.getType(), "advert")) {
                        ClickHelperUtil.getInstance().doJumpWithCheck(noticeIcityBean, "", false);
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "news")) {
                        ClickHelperUtil.doJumpOldNewsDetail(noticeIcityBean.getId());
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "notice")) {
                        // A notice is rewritten into a web page whose address ends with the notice
                        // id, so a notice with id 42 opens the detail page for id=42.
                        noticeIcityBean.security = "normal";
                        noticeIcityBean.setGotoUrl("https://www.portal.example:8443/icity/apps/notice/detail.html?id=" + noticeIcityBean.getId());
                        noticeIcityBean.setName("通知公告");
                        noticeIcityBean.setComefrom("notify");
                        noticeIcityBean.setIsShare(noticeIcityBean.getIsShare());
                        noticeIcityBean.setLevel(noticeIcityBean.getLevel());
                        ClickHelperUtil.getInstance().doJumpWithCheck(noticeIcityBean, "", false);
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "applet")) {
                        // Mini-program notifications are handed to the WeChat reminder page with
                        // the applet id passed as userName.
                        String userName = noticeIcityBean.getAppletId();
                        String path = noticeIcityBean.getPath();
                        String tag = noticeIcityBean.getTag();
                        ARouter.getInstance().build("/wechat/WechatRemindActivity")
                                .withString("userName", userName)
                                .withString("path", path)
                                .withString("tag", tag)
                                .navigation();
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "news_common")) {
                        // News gets a fresh bean at level 2 with the top title hidden and the news
                        // id appended after "#/".
                        IcityBean icityBean = new IcityBean();
                        icityBean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/jinan/h5-news/index.html#/" + noticeIcityBean.getId());
                        icityBean.setLevel(2);
                        icityBean.isShowTopTitle = "0";
                        icityBean.setComefrom("tuisong");
                        ClickHelperUtil.getInstance().doJumpToNewsDetail(noticeIcityBean.getId(), icityBean);
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "news_tuji")) {
                        ClickHelperUtil.getInstance().doJumpTuJi((noticeIcityBean.getId()) + "");
                    } else if (TextUtils.equals(noticeIcityBean.getType(), "news_special")) {
                        ClickHelperUtil.getInstance().doJumpSpecial((noticeIcityBean.getId()) + "");
                    }
                }
            }
        } catch (Exception e) {
            LogProxy.d(TAG, "数据结构异常");
        }

    }

    /**
     * auto true turns the window grey and stores dark mode on; auto false restores colour only
     * when grey is active, but always stores dark mode off.
     */
    private void setDarkMode(boolean auto) {
        if (auto) {
            try {
                setDark(0);
                mDarkMode = true;
                SpHelper.getInstance().setDarkMode(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mDarkMode) {
                try {
                    setDark(1);
                    mDarkMode = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SpHelper.getInstance().setDarkMode(false);

        }
    }

    /**
     * Saturation 0 maps every pixel to grey and 1 is the identity matrix, so setDark(0) turns the
     * window grey and setDark(1) restores normal colour; the paint is applied as a hardware layer
     * on the decor view, covering all of this window's content.
     */
    private void setDark(int saturation) {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(cf);

        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * 处理极光推送
     */
    private void getData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // The data URI takes priority; the JMessageExtra extra is read only when the URI is absent
        // or empty.
        String data = null;
        Bundle bundle = null;
        if (null != intent.getData()) {
            data = intent.getData().toString();
        }
        if (TextUtils.isEmpty(data) && null != intent.getExtras()) {
            bundle = intent.getExtras();
            data = bundle.getString("JMessageExtra");//极光推送附加字段
        }
        LogProxy.d(TAG, "getData: "+data );
        if (!TextUtils.isEmpty(data)) {
            try {
                JPushBean jPushBean = new JPushBean();
                JSONObject jsonObject = new JSONObject(data);
                // Expects a payload like {"n_extras":{"result":"{...}"}}; the "result" value is
                // itself a JSON string that is parsed again into JPushBean.
                JSONObject nExtras = jsonObject.getJSONObject("n_extras");
                Iterator it = nExtras.keys();
                while (it.hasNext()) {
                    String next = (String) it.next();
                    if (TextUtils.equals("result", next)) {
                        String result = nExtras.optString(next);
                        LogProxy.d(TAG, "goTo: " + result);
                        jPushBean = new JPushBean(new JSONObject(result));
                        break;
                    }

                }
                // Reached even when no "result" key exists, in which case an empty JPushBean is
                // passed on; only JSONException is caught here.
                ShellClickHelperUtil.getInstance().doJumpWithCheckNoticeState(jPushBean);
            } catch (JSONException e) {
                LogProxy.e(TAG, "getData: json exception " + "-> data=" + data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unSubscribe lets the presenter drop its pending work once the activity is gone.
        if (presenter != null) {
            presenter.unSubscribe();
        }
    }

    @Override
    public void onGetTabs(boolean useCache, boolean isRefresh, boolean isShowAIFloatBtn) {
        // useCache false builds the four fragments, true the default set; either way the tab bar
        // gets its content only from this callback.
        if (!useCache) {
            tabHostHelper.createFourFragments();
        } else {
            tabHostHelper.createDefaultFragments();
        }
        if (isShowAIFloatBtn) {
            // The floating button opens a web Q&A page whose level JSON sets isLogin to "1" and
            // isRealName to "0".
            EasyFloat.getInstance().listener(null, new EasyFloat.OnClickListener() {
                @Override
                public void onFloatClickListener(View v) {
                    IcityBean icityBean = new IcityBean();
                    icityBean.setType("web");
                    icityBean.setLevel(2);
                    icityBean.code = "H_zhinengwenda";
                    icityBean.isShowTopTitle = "1";
                    icityBean.setGotoUrl("https://www.assistant.example/qa-h5/");
                    // A JSON error here is ignored, which only leaves the level JSON unset; the
                    // jump still happens.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("isLogin", "1");
                        jsonObject.putOpt("isRealName", "0");
                        icityBean.setLevelJson(jsonObject.toString());
                    } catch (Exception e) {

                    }
                    icityBean.setName("智能问答");
                    // 跳转h5页面
                    ClickHelperUtil.getInstance().doJump(icityBean, false);
                }
            }).show(this);
        }
    }

    @Override
    public void onCheckNoticeStateResult(boolean isRemove) {
        // The presenter has already checked this message, so plain doJump is used instead of
        // doJumpWithCheck; isRemove true opens nothing.
        if (!isRemove && this.noticeIcityBean != null) {
            if (TextUtils.equals(noticeIcityBean.getType(), "app") || TextUtils.equals(noticeIcityBean.getType(), "web") || TextUtils.equals(this.noticeIcityBean.getType(), "advert")) {
                //H5和原生活动
                ClickHelperUtil.getInstance().doJump(this.noticeIcityBean, false);
            } else if (TextUtils.equals(this.noticeIcityBean.getType(), "news")) {
                //老资讯推送
                ClickHelperUtil.doJumpOldNewsDetail(this.noticeIcityBean.getId());
            } else if (TextUtils.equals(this.noticeIcityBean.getType(), "notice")) {
                noticeIcityBean.security = "normal";
                noticeIcityBean.setGotoUrl("https://www.portal.example:8443/icity/apps/notice/detail.html?id=" + noticeIcityBean.getId());
                noticeIcityBean.setName("通知公告");
                noticeIcityBean.setComefrom("notify");
                noticeIcityBean.setIsShare(noticeIcityBean.getIsShare());
                noticeIcityBean.setLevel(noticeIcityBean.getLevel());
                ClickHelperUtil.getInstance().doJump(noticeIcityBean, false);
            } else if (TextUtils.equals(this.noticeIcityBean.getType(), "applet")) {
                String userName = noticeIcityBean.getAppletId();
                String path = noticeIcityBean.getPath();
                String tag = noticeIcityBean.getTag();
                ARouter.getInstance().build("/wechat/WechatRemindActivity")
                        .withString("userName", userName)
                        .withString("path", path)
                        .withString("tag", tag)
                        .navigation();
            } else if (TextUtils.equals(noticeIcityBean.getType(), "news_common")) {
                IcityBean icityBean = new IcityBean();
                icityBean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/jinan/h5-news/index.html#/" + noticeIcityBean.getId());
                icityBean.setLevel(2);
                icityBean.isShowTopTitle = "0";
                icityBean.setComefrom("tuisong");
                ClickHelperUtil.getInstance().doJumpToNewsDetail(noticeIcityBean.getId(), icityBean);
            } else if (TextUtils.equals(noticeIcityBean.getType(), "news_tuji")) {
                ClickHelperUtil.getInstance().doJumpTuJi((noticeIcityBean.getId()) + "");
            } else if (TextUtils.equals(noticeIcityBean.getType(), "news_special")) {
                ClickHelperUtil.getInstance().doJumpSpecial((noticeIcityBean.getId()) + "");
            }
        }
        // Cleared in every case so a later result cannot reopen the same notification.
        this.noticeIcityBean = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogProxy.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // presenter.getLocation is called whether or not checkPermissionResultPass reports the
        // permission as granted.
        if (requestCode == GET_LOCATION_CODE) {
            PermissionUtils.checkPermissionResultPass(this, grantResults, "定位");
            presenter.getLocation();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //获取定位权限的请求码
    private static final int GET_LOCATION_CODE = 100;

    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first qualifying
     * press always shows the toast.
     */
    private long exitTime;

    @Override
    public void onBackPressed() {
        try {
            // Back first returns to tab 0 from any other tab and only then starts the double-press
            // exit check.
            if (selectId != 0) {
                tabHostHelper.setTabSelect(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two presses within 2000 ms exit: a press at 10000 ms shows the toast, a second at 11500
        // ms (1500 apart) exits, while one at 12500 ms (2500 apart) only shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            IcityToast.getInstance().showToastShort(this, getString(R.string.shell_exit_msg));
            exitTime = System.currentTimeMillis();
        } else {
            // super is called first, then forceQuit and finish close this activity as well.
            super.onBackPressed();
            forceQuit();
            finish();
        }
    }

    private void forceQuit() {
        ActivityLifecycleListener.getInstance().destory();
    }


    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public String getTitleName() {
        return "main";
    }


    /**
     * Selects any position, unlike toChangeFragment, which reacts only to position 3.
     */
    @Override
    public void changeBottomTab(int position) {
        tabHostHelper.setTabSelect(position);
    }

    @Override
    public void showUpdateDialog(boolean needUpdate, boolean showDialog, AppVersionBean versionBean) {
        // Nothing opens when no update is needed; showDialog only chooses which status string the
        // update page receives.
        if (needUpdate) {
            if (showDialog) {
                startUpdateActivity("install_new_apk", versionBean);
            } else {
                startUpdateActivity("discovery_new_version", versionBean);
            }
        }
    }

    @Override
    public void onShortcutGot(JSONArray jsonArray) {

    }

    @Override
    public void onAppPublicByModule(boolean success, ArrayList<IcityBean> beans) {
        // On failure the cached gov-direct data and the existing shortcuts are left as they were.
        if (!success) return;
        setupShortcutAndDirect(beans);
    }

    private void startUpdateActivity(String status, AppVersionBean bean) {
        // Compares whole day numbers since the epoch (milliseconds divided by 86,400,000): with
        // nothing stored the stored day is 0, so days equals today's day number, which is positive
        // and opens the update page.
        int days = Long.valueOf(System.currentTimeMillis() / (24 * 3600 * 1000)).intValue() - Long.valueOf(SpHelper.getInstance().readLongPreferences("last_show_update_time", 0l) / (24 * 3600 * 1000)).intValue();
        if (days > 0 || bean.isForceUpdate()) {
            ARouter.getInstance().build("/update/UpdateAppActivity")
                    .withString("update_status", status)
                    .withParcelable("update_content", bean)
                    .navigation();
        }
    }

    @Override
    public void toChangeFragment(int position) {
        // Only position 3 is acted on; every other position is ignored.
        if (position == 3) {
            tabHostHelper.setTabSelect(3);
        }
    }
}
