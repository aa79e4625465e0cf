/*
 * Settings screen whose list comes from the asset setting.json, split into a full list for
 * logged-in users and a subset of entries whose "login" field is 0 for guests. resetData picks one
 * list by the current login state and passes it to the adapter with the cache size. Item taps
 * arrive as alias strings through onClick(String) and either start another screen, open a web
 * page, or show a confirmation popup. The shared popup and the clearType field decide whether
 * confirming clears caches or logs out. LoginUtil login and withdraw callbacks refresh the list or
 * close the screen, and a hidden environment picker writes a choice to preferences and then ends
 * the process.
 */
package com.caldanor.comp_user_center.settings.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.DataCleanManager;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.comp_user_center.settings.SettingAdapter;
import com.caldanor.comp_user_center.settings.contract.SettingContract;
import com.caldanor.comp_user_center.settings.presenter.SettingPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.ClearpoupWindows;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/setting/SettingNewActivity")
public class SettingNewActivity extends BaseActivity implements SettingContract.View,
        View.OnClickListener, SettingAdapter.SettingClick, LoginUtil.LoginStateWatcher,
        LoginUtil.WithdrawStateWatcher {

    private static final String TAG = "SettingNewActivity";
    private TextView mTvLogout;
    private RecyclerView mRvContent;
    /**
     * Last measured cache size, reused by the clear-cache confirmation text and the success toast;
     * stays "0M" until getCacheSize first succeeds.
     */
    private String cacheSize = "0M";
    private SettingContract.Presenter presenter;
    private SettingAdapter mRvAdapter;
    /**
     * Request code for which a RESULT_OK in onActivityResult rebuilds the list.
     */
    private static final int REQ_VERIFY_STATUS = 110;
    /**
     * Becomes true on the first onResume; until then onLoginStateChanged ignores log-in events,
     * since onCreate has already built the list.
     */
    private boolean isCreated = false;
    private BasePopupWindow mChangeUrlPopup;
    /**
     * Holds every entry of setting.json and is shown to logged-in users; stays empty if the asset
     * cannot be read or parsed.
     */
    private JSONArray loginJson = new JSONArray();
    /**
     * Subset of loginJson shown to guests, filled by initData with entries whose "login" value
     * reads as 0.
     */
    private JSONArray unloginJson = new JSONArray();
    private EditText mEtBaseUrl;
    //当前被点击的按钮,-1表示没有点击任何一个按钮, 0:清除缓存, 1:退出登录
    private int clearType = -1;
    /**
     * The only confirmation popup; a showing one is always dismissed before a new one replaces it,
     * so itemClick dismisses the current instance.
     */
    private ClearpoupWindows clearpoupWindows;
    /**
     * Shared handler for the popup's OK and cancel buttons; clearType, set when the popup was
     * opened, decides what OK does.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_clear_ok) {
                if (clearType == 0) {
                    // Captured before cleaning because getCacheSize below overwrites cacheSize
                    // with the post-clean value; with 12M before, the toast still reports 12M.
                    String cacheInfo = cacheSize;
                    DataCleanManager.cleanInternalCache(SettingNewActivity.this);
                    DataCleanManager.cleanDatabases(SettingNewActivity.this);
                    DataCleanManager.cleanWebCache();
                    DataCleanManager.cleanHttpCache();
                    getCacheSize();
                    UIToolKit.getInstance().showToastShort(SettingNewActivity.this,
                            getString(R.string.user_center_msg_clear_success, cacheInfo));
                } else {
                    //退出登录
                    CountlyUtil.getInstance().markPointWithoutMap("logOutClicked");
                    showLoadingDialog();
                    // The success, logged-out and failed-check callbacks hide the loading dialog
                    // and rebuild the list for whatever login state LoginUtil now reports.
                    LoginUtil.getInstance().checkToken("off", new LoginUtil.ICheckTokenLisenter() {
                        @Override
                        public void onLoginSuccess() {
                            hideLoadingDialog();
                            resetData();
                        }

                        @Override
                        public void onLoginFail() {

                        }

                        @Override
                        public void onCheckError() {
                            hideLoadingDialog();
                            resetData();
                        }

                        @Override
                        public void onLoginOut() {
                            hideLoadingDialog();
                            resetData();
                        }
                    });
                }
                clearpoupWindows.dismiss();
                // The status bar was darkened while the popup showed, so both OK and cancel
                // restore it to white.
                StatusBarUtil.setColor(SettingNewActivity.this, ContextCompat.getColor(SettingNewActivity.this, R.color.color_FFFFFF));
            } else if (id == R.id.tv_clear_cancel) {
                clearpoupWindows.dismiss();
                StatusBarUtil.setColor(SettingNewActivity.this, ContextCompat.getColor(SettingNewActivity.this, R.color.color_FFFFFF));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout_activity_setting);
        presenter = new SettingPresenter(this);
        // initData must run before initView, because initView calls resetData, which reads
        // loginJson and unloginJson.
        initData();
        initTitle();
        initView();
        // Runs after initView because it may call resetData, which needs mRvContent and mTvLogout.
        initIntent(getIntent());
        // Only the login watcher is registered here; the withdraw watcher is added when the safe
        // center opens, and onDestroy removes both.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        LoginUtil.getInstance().unReginsterWithdrawStateWatcher(this);
    }

    /**
     * Handles the launch intent and any later one from onNewIntent: "refresh" rebuilds the list,
     * and "logout" opens the exit confirmation with clearType 1, as the logout button does.
     */
    private void initIntent(Intent intent) {
        if (intent != null) {
            boolean isLogout = intent.getBooleanExtra("logout", false);
            boolean isRefresh = intent.getBooleanExtra("refresh", false);
            if (isRefresh) {
                resetData();
            }
            if (isLogout) {
                clearType = 1;
                if (clearpoupWindows != null && clearpoupWindows.isShowing()) {
                    clearpoupWindows.dismiss();
                }
                clearpoupWindows = new ClearpoupWindows(this, itemClick,
                        getString(R.string.user_center_msg_exit));
                clearpoupWindows.setDark(clearpoupWindows.getContentView(),
                        SpHelper.getInstance().isDarkMode());
                clearpoupWindows.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);

                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_B3000000));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Lines are joined without separators, which a JSON array tolerates; on IOException the buffer
     * is cleared so partial content is never parsed.
     */
    private void initData() {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("setting.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stringBuilder.delete(0, stringBuilder.length());
            LogProxy.e(TAG, "initData: read from assets - setting.json failed", e);
        }
        String contentStr = stringBuilder.toString();
        // Empty content shows a toast and returns, leaving both arrays empty so the list shows no
        // entries.
        if (TextUtils.isEmpty(contentStr)) {
            UIToolKit.getInstance().showToastShort(this, "读取配置文件失败,请重新进入");
            return;
        }
        try {
            loginJson = new JSONArray(contentStr);
            for (int i = 0; i < loginJson.length(); i++) {
                JSONObject jsonObject = loginJson.optJSONObject(i);
                // optInt yields 0 when "login" is missing or not a number, so such entries also
                // appear for guests.
                int loginInt = jsonObject.optInt("login");
                if (loginInt == 0) {
                    unloginJson.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogProxy.e(TAG, "initData: content names to json failed", e);
        }
    }

    @Override
    public void initTitle() {
        CommonToolbar commonToolbar = findViewById(R.id.toolbar_setting_new);
        commonToolbar.mTitleTv.setText(R.string.user_center_title_setting);
        commonToolbar.mBackRl.setOnClickListener(v -> SettingNewActivity.this.finish());
    }

    @Override
    public void initView() {
        mTvLogout = findViewById(R.id.et_commit);
        mTvLogout.setOnClickListener(this);
        mRvContent = findViewById(R.id.rv_setting_content);

        mRvContent.setLayoutManager(new LinearLayoutManager(this));

        resetData();
    }


    @Override
    public void getCacheSize() {
        // Measures only getCacheDir; any exception leaves the previous cacheSize. With no adapter
        // yet, only the field is updated.
        try {
            cacheSize = DataCleanManager.getCacheSize(this.getCacheDir());
            if (mRvAdapter != null) {
                mRvAdapter.setCacheSize(cacheSize);
                mRvAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogProxy.d(TAG, "getCacheSize: get app cache failed");
        }
    }

    @Override
    public void showLoginModule() {
        // Acts only when logged out: it rebuilds the guest list and broadcasts
        // "action.msg.message".
        if (!LoginUtil.getInstance().isLogin()) {
            resetData();
            sendBroadcast(new Intent("action.msg.message"));
        }
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingDialog() {
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the progress dialog shown before launching the login screen once the user comes
        // back.
        hideProgressDialog();
        if (!isCreated) {
            isCreated = true;

        }

    }

    private void resetData() {
        boolean isLogin = LoginUtil.getInstance().isLogin();
        // The adapter is created once and reused; later calls only swap its data.
        if (mRvAdapter == null) {
            mRvAdapter = new SettingAdapter(this);
            mRvContent.setAdapter(mRvAdapter);
        }
        getCacheSize();
        if (isLogin) {
            mRvAdapter.setData(true, loginJson, cacheSize);
            mTvLogout.setText(R.string.user_center_tv_exit);
        } else {
            mRvAdapter.setData(false, unloginJson, cacheSize);
            mTvLogout.setText(R.string.user_center_tv_login);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.et_commit) {
            // The same button logs out or logs in depending on the state, matching the label set
            // in resetData.
            if (LoginUtil.getInstance().isLogin()) {
                clearType = 1;
                if (clearpoupWindows != null && clearpoupWindows.isShowing()) {
                    clearpoupWindows.dismiss();
                }
                clearpoupWindows = new ClearpoupWindows(this, itemClick,
                        getString(R.string.user_center_msg_exit));
                clearpoupWindows.setDark(clearpoupWindows.getContentView(),
                        SpHelper.getInstance().isDarkMode());
                clearpoupWindows.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_B3000000));
            } else {
                showProgressDialog();
                Intent intent = new Intent(this, LoginRegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("login", "login_pwd");
                startActivity(intent);
            }

        } else if (i == R.id.rl_setting_change_url) {
            showChangeUrl();

        }
    }

    @Override
    public String getTitleName() {
        return "设置";
    }

    @Override
    public void onClick(String name) {
        Intent intent = new Intent();
        // Names are the aliases of setting.json entries passed back by the adapter; an unmatched
        // name does nothing.
        switch (name) {
            case "alias_notice_msg":
                intent.setClass(this, NoticeMsgActivity.class);
                startActivity(intent);
                break;
            case "alias_sdk_info_list": {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/dazhou/personMessageList/index.html#/sanfang");
                bean.setName("第三方信息共享清单");
                ClickHelperUtil.getInstance().doJump(bean, false);
            }
            break;
            case "alias_user_compact":
                intent.setClass(this, ICityUserAgreementActivity.class);
                startActivity(intent);
                break;
            case "alias_user_info_list": {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/dazhou/personMessageList/index.html");
                bean.setName("个人信息收集清单");
                ClickHelperUtil.getInstance().doJump(bean, false);
            }
            break;
            case "alias_city_choose": {
                ARouter.getInstance().build("/city/CityChoseNewActivity").navigation();
            }
            break;
            case "alias_clear_cache": {
                // clearType 0 makes OK in itemClick run the cache cleanup, and the message embeds
                // the current cacheSize.
                clearType = 0;
                if (clearpoupWindows != null && clearpoupWindows.isShowing()) {
                    clearpoupWindows.dismiss();
                }
                clearpoupWindows = new ClearpoupWindows(
                        this, itemClick, getString(R.string.user_center_msg_clear, cacheSize));
                clearpoupWindows.setDark(clearpoupWindows.getContentView(),
                        SpHelper.getInstance().isDarkMode());
                clearpoupWindows.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_B3000000));
            }
            break;
            case "alias_about":
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case "alias_safe_center":
                // Registered only on the way to the safe center, so that screen's withdraw event
                // can close this one through onWithdrawStateChanged.
                LoginUtil.getInstance().registerWithdrawStateWatcher(this);
                intent.setClass(this, SafeCenterActivity.class);
                intent.putExtra("isFromSetting", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for REQ_VERIFY_STATUS may mean the login state changed, so the list
        // is rebuilt.
        if (requestCode == REQ_VERIFY_STATUS && resultCode == Activity.RESULT_OK) {
            resetData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each environment button stores its "change_url" value, and test2 also stores the typed base
     * URL; after that the popup is dismissed and the process is killed 500 ms later.
     */
    private View.OnClickListener listener = v -> {
        int i = v.getId();
        if (i == R.id.rb_test_environment) {
            SpHelper.getInstance().writeToPreferences("change_url", "test");
        } else if (i == R.id.rb_alpha_environment) {
            SpHelper.getInstance().writeToPreferences("change_url", "alpha");//alpha环境
        } else if (i == R.id.rv_test1_environment) {
            SpHelper.getInstance().writeToPreferences("change_url", "test1");
        } else if (i == R.id.rv_test2_environment) {
            String baseUrl = mEtBaseUrl.getText().toString().trim();
            // When isValidate returns true, a toast is shown and nothing is written, the popup
            // stays open and the process keeps running.
            if (StringUtil.isValidate(baseUrl)) {
                UIToolKit.getInstance().showToast(SettingNewActivity.this, "请数据BaseUrl");
                return;
            } else {
                SpHelper.getInstance().writeToPreferences("change_url", "test2");
                SpHelper.getInstance().writeToPreferences("mBaseUrl", baseUrl);
            }
        }
        mChangeUrlPopup.dismiss();
        // The delay lets the popup dismissal run before the process is killed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
            }
        }, 500);
    };

    /**
     * The popup is built once at full screen width; later calls reuse it, set outside-touchable
     * and focusable, and call update() so those flags apply to the shown window.
     */
    private void showChangeUrl() {

        if (mChangeUrlPopup == null) {

            View contentView = LayoutInflater.from(this).inflate(R.layout.user_center_layout_change_url, null);
            mChangeUrlPopup = new BasePopupWindow(contentView, DeviceUtil.getDeviceScreenWidth(
                    this), ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            contentView.findViewById(R.id.rb_test_environment).setOnClickListener(listener);
            contentView.findViewById(R.id.rb_alpha_environment).setOnClickListener(listener);
            contentView.findViewById(R.id.rv_test1_environment).setOnClickListener(listener);
            contentView.findViewById(R.id.rv_test2_environment).setOnClickListener(listener);
            mEtBaseUrl = contentView.findViewById(R.id.et_common);
            mChangeUrlPopup.setBackgroundDrawable(dw);
            mChangeUrlPopup.setDark(mChangeUrlPopup.getContentView(),
                    SpHelper.getInstance().isDarkMode());
            mChangeUrlPopup.showAtLocation((View) findViewById(R.id.setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            mChangeUrlPopup.setOutsideTouchable(true);
            mChangeUrlPopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            mChangeUrlPopup.setBackgroundDrawable(dw);
            mChangeUrlPopup.setDark(mChangeUrlPopup.getContentView(),
                    SpHelper.getInstance().isDarkMode());
            mChangeUrlPopup.showAtLocation((View) findViewById(R.id.setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mChangeUrlPopup.update();
        }

    }

    @Override
    public void onLoginStateChanged(boolean loginState) {
        // Log-in events refresh only after the first onResume; log-out events always go to
        // showLoginModule, which checks the state again.
        if (loginState && isCreated) {
            resetData();
        } else if (!loginState) {
            showLoginModule();
        }
    }

    @Override
    public void onWithdrawStateChanged() {
        // Sent by LoginUtil after the safe center reports a withdrawal; the settings screen is
        // closed.
        this.finish();
    }
}
