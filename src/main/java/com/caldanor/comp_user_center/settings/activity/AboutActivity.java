package com.caldanor.comp_user_center.settings.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.caldanor.comp_update.AppVersionBean;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.ActivityLifecycleListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonDialog;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 关于页面
 */
@Route(path = "/upgrade/AboutActivity")
public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AboutActivity";
    //标题栏
    private CommonToolbar mCommonTitle;
    private TextView mTvVersion;
    private TextView mTvCheckMode;
    /**
     * Built on first use and kept here, so later opens reuse the popup with its listeners already
     * attached.
     */
    private BasePopupWindow mPhotoPopup;
    /**
     * loadingDialog    加载CircleProgressBar的Dialog
     */
    private DialogFragment loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_about);
        // initView must run after setContentView, since every findViewById in it searches the
        // layout just set.
        initView();
    }

    @Override
    public String getTitleName() {
        // Formats the title string with the app name as its argument.
        return getString(R.string.user_center_title_about,getString(R.string.shell_app_name));
    }

    /**
     * 初始化控件
     */
    private void initView(){
        mCommonTitle = findViewById(R.id.ct_about);
        mTvVersion = findViewById(R.id.tv_version);

        findViewById(R.id.about_weixin).setOnClickListener(this);

        /*访问网站*/
        View websitep = findViewById(R.id.about_websitep);
        websitep.setOnClickListener(this);
        // The website row is hidden when StringUtil.isValidate returns true for the configured
        // address; otherwise it stays as laid out.
        if (StringUtil.isValidate(getString(R.string.services_gurl))){
            websitep.setVisibility(View.GONE);
        }

        /*客服邮箱*/
        View email = findViewById(R.id.about_email);
        email.setOnClickListener(this);
        TextView tvEmail = findViewById(R.id.tv_email_about);
        // The email row uses the same test, but when it is shown it is also filled in and made
        // visible explicitly.
        if (StringUtil.isValidate(getString(R.string.services_email))){
            email.setVisibility(View.GONE);
        }else{
            String emailStr = getString(R.string.services_email);
            //每一个"@"后换一行
            emailStr = emailStr.replace("@","@\n");
            tvEmail.setText(emailStr);
            email.setVisibility(View.VISIBLE);
        }

        /*客服电话*/
        View phone = findViewById(R.id.about_phone);
        phone.setOnClickListener(this);
        // The phone row is always hidden, whatever number is configured.
        phone.setVisibility(View.GONE);
        /*版本说明*/
        View mItemVersionSight = findViewById(R.id.include_item_version_sight);
        TextView mTvVersionSightTitle = mItemVersionSight.findViewById(R.id.tv_setting_title);
        mTvVersionSightTitle.setText(ResourcesUtil.getString(this,R.string.user_center_version_description));
        mItemVersionSight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVersionSight();
            }
        });

        /* WIFI下自动更新新版本APP*/
        View mItemWifiOnlyUpdate = findViewById(R.id.include_item_wifi_control);
        View mViewLine = mItemWifiOnlyUpdate.findViewById(R.id.view_line);
        mViewLine.setVisibility(View.VISIBLE);
        TextView mTvUpdateTipTitle = mItemWifiOnlyUpdate.findViewById(R.id.tv_setting_title);
        mTvUpdateTipTitle.setText(getString(R.string.user_center_auto_download_apk,getString(R.string.shell_app_name)));
        mTvCheckMode = mItemWifiOnlyUpdate.findViewById(R.id.tv_setting_verify_name);
        // The stored mode defaults to 0 when unset. Modes 0 and 1 both show the Wi-Fi only label
        // and 2 shows never; any other value keeps the layout's text.
        int downloadMode = SpHelper.getInstance().readIntPreference("only_wifi_download_apk_on_background",0);
        switch (downloadMode){
            case 0:
            case 1:
                mTvCheckMode.setText(ResourcesUtil.getString(this,R.string.user_center_only_wifi));
                break;
            case 2:
                mTvCheckMode.setText(ResourcesUtil.getString(this,R.string.user_center_never));
                break;
        }
        mTvCheckMode.setVisibility(View.VISIBLE);
        mItemWifiOnlyUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDownloadMode();
            }
        });
        /*检测版本更新*/
        View mItemCheckVersionUpdate = findViewById(R.id.include_item_check_version_update);
        // The new-version tip reflects the flag stored by the last completed check, not a fresh
        // query.
        final TextView mTvCheckVersionUpdate = findViewById(R.id.tv_about_check_update_new_tip);
        if (hasNewVersionOnline()){//检测到有新版本
            mTvCheckVersionUpdate.setVisibility(View.VISIBLE);
        }else{
            mTvCheckVersionUpdate.setVisibility(View.GONE);
        }
        mItemCheckVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A check runs only while the stored flag says a new version exists; otherwise the
                // toast says the app is current, without contacting the server.
                if (hasNewVersionOnline()){
                    checkApkVersion();
                }else{
                    UIToolKit.getInstance().showToastShort(AboutActivity.this,
                            ResourcesUtil.getString(AboutActivity.this,R.string.user_center_already_new_version));
                }
            }
        });

        TextView mTvCopyRightZh = findViewById(R.id.tv_copyright_zh);
        if (StringUtil.isValidate(getString(R.string.COPURIGHT_ZH))){
            mTvCopyRightZh.setVisibility(View.GONE);
        }
        TextView mTvCopyRightEn = findViewById(R.id.tv_copyright_en);
        if (StringUtil.isValidate(getString(R.string.COPURIGHT_EN))){
            mTvCopyRightEn.setVisibility(View.GONE);
        }
        TextView mTvCopyRightDescrption = findViewById(R.id.tv_copy_hint);
        // Opens the fixed web address with a plain ACTION_VIEW intent.
        findViewById(R.id.tv_copy_beian).setOnClickListener(v -> {
            Uri ud = Uri.parse("https://beian.miit.gov.cn/");
            Intent intents = new Intent(Intent.ACTION_VIEW,ud);
            startActivity(intents);
        });
        // These run last because they use mCommonTitle and mTvVersion, which are assigned at the
        // top of initView.
        initTitle();
        setVersion();
    }

    /**
     * 版本说明页面
     */
    private void goToVersionSight() {
        Intent intent = new Intent(AboutActivity.this,VersionSpecificationActivity.class);
        startActivity(intent);
    }

    /*初始化标题*/
    private void initTitle() {
        mCommonTitle.mTitleTv.setText("关于");
        mCommonTitle.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 设置版本
     */
    private void setVersion(){
        mTvVersion.setText("3.6.2 build 50");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the four rows registered with this activity as their listener;
        // the version, download and update rows use their own listeners.
        int id = v.getId();
        if (id == R.id.about_weixin) {
            gotoWeiXin();
        } else if (id == R.id.about_websitep) {
            gotoWebsitep();
        } else if (id == R.id.about_email) {
            gotoEmail();
        } else if (id == R.id.about_phone) {
            gotoPhone();
        }
    }

    /**
     * 发送邮件
     */
    private void gotoEmail() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");
        String[] emailReciver = new String[]{ResourcesUtil.getString(this,R.string.services_email)};
        String emailSubject = "";
        String emailBody = "";
        email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        // The resolveActivity check means a device with no handler does nothing instead of
        // throwing ActivityNotFoundException. Subject and body are left empty for the user to fill
        // in.
        if (email.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(email, "选择邮箱工具"));
        }
    }

    /*拨打电话*/
    private void gotoPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in a separate task.
        Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.services_tel)));
        phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(phone.resolveActivity(getPackageManager()) != null){
            startActivity(phone);
        }
    }

    /*访问网站*/
    private void gotoWebsitep() {
        Intent websitep = new Intent();
        websitep.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(ResourcesUtil.getString(this,R.string.services_gurl));
        websitep.setData(content_url);
        // Same guard as for email: with no app able to view the address, nothing happens.
        if(websitep.resolveActivity(getPackageManager()) != null){
            startActivity(websitep);
        }
    }

    /*关注微信*/
    private void gotoWeiXin() {
        try {
            Intent intent = new Intent();
            // Starts the launcher activity of the named package directly. If that package is not
            // installed, startActivity throws ActivityNotFoundException and a toast is shown
            // instead.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIToolKit.getInstance().showToastShort(AboutActivity.this, getString(R.string.user_center_share_no_install_msg));
        }
    }

    /**
     * 设置自动下载新版本APK的后台下载网络方式
     */
    public void setDownloadMode() {
        // The first call builds the popup and attaches the button listeners; later calls reuse it
        // and only reapply the window settings before showing it again.
        if (mPhotoPopup == null) {
            LayoutInflater mInflater = LayoutInflater.from(AboutActivity.this);
            //设置控件的父布局
            View parentPhoto = mInflater.inflate(R.layout.user_center_layout_popup_download_apk, null);
            mPhotoPopup = new BasePopupWindow(parentPhoto, DeviceUtil.getDeviceScreenWidth(AboutActivity.this),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // An ARGB colour: black with alpha 0xb0, that is 176 of 255, behind the popup content.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            mPhotoPopup.setBackgroundDrawable(dw);
            Button onlyWifi = parentPhoto.findViewById(R.id.btn_only_wifi);
            Button never = parentPhoto.findViewById(R.id.btn_never);
            Button cancel = parentPhoto.findViewById(R.id.but_cancel);

            /*WIFI下自动下载APK*/
            onlyWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each choice dismisses the popup first, then updates the label and the stored
                    // mode, so the next onCreate shows the same choice.
                    mPhotoPopup.dismiss();
                    mTvCheckMode.setText(ResourcesUtil.getString(AboutActivity.this,R.string.user_center_only_wifi));
                    SpHelper.getInstance().writeToPreferences("only_wifi_download_apk_on_background",1);
                }
            });
            never.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoPopup.dismiss();
                    mTvCheckMode.setText(ResourcesUtil.getString(AboutActivity.this,R.string.user_center_never));
                    // Mode 2 also pauses any background download already in progress.
                    SpHelper.getInstance().writeToPreferences("only_wifi_download_apk_on_background",2);
                    //取消后台下载
                    try {
                        // The download manager is reached by reflection. Any failure to find the
                        // class or method, to build it through its no-arg constructor, or to
                        // invoke pauseTask is caught and only printed, and the mode written above
                        // stays stored.
                        Class<?> downloadManager = Class.forName("com.caldanor.comp_update.DownloadManager");
                        Method mPauseTask = downloadManager.getDeclaredMethod("pauseTask");
                        Object object = downloadManager.newInstance();
                        mPauseTask.invoke(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoPopup.dismiss();
                }
            });
            mPhotoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPhotoPopup.setDark(mPhotoPopup.getContentView(), SpHelper.getInstance().isDarkMode());
            // Anchored at the bottom centre of the ll_main view, with no offset.
            mPhotoPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);

        } else {
            // On reuse the popup is made outside-touchable and focusable, and its background and
            // soft input mode are applied again.
            mPhotoPopup.setOutsideTouchable(true);
            mPhotoPopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            mPhotoPopup.setBackgroundDrawable(dw);
            mPhotoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Dark styling follows the current SpHelper setting on every reopen, so a theme change
            // between opens is picked up.
            mPhotoPopup.setDark(mPhotoPopup.getContentView(), SpHelper.getInstance()
                    .isDarkMode());
            mPhotoPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            // update pushes the changed settings to the window that is now showing.
            mPhotoPopup.update();
        }
    }

    /**
     * 显示等待框
     */
    @Override
    public void showProgressDialog() {
        // The dialog is created once, lazily, and then reused.
        if (loadingDialog == null) {
            loadingDialog = CommonDialog.getInstance(this,1);
        }
        // All four checks must pass. This stops the dialog being added twice, whether by tag, by
        // fragment state or by the inherited isShowDialog flag, and it is never added while the
        // activity is not visible.
        if (getSupportFragmentManager().findFragmentByTag("loading") == null //判断Dialog是否显示
                && !loadingDialog.isAdded() // 判断Dialog是否已经被加入activity
                && !isShowDialog //判断是否已经显示Dialog
                && ActivityLifecycleListener.getInstance().isActivityVisable(this)  //判断activity是否可见
                ) {
            isShowDialog = true;
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().add(loadingDialog,"loading").commitAllowingStateLoss();
        }
    }

    /**
     * 关闭等待框
     */
    @Override
    public void hideProgressDialog() {
        if (null != loadingDialog) {
            // Resetting isShowDialog lets the next showProgressDialog add the dialog again.
            loadingDialog.dismissAllowingStateLoss();
            isShowDialog = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes any loading dialog that is open.
        hideProgressDialog();
    }
    /**
     * 检查是否有新版本
     */
    public void checkApkVersion() {
        // The dialog stays up until either consumer runs; each of them hides it first.
        showProgressDialog();
        final ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> mArrayMap = new ArrayMap<>();
        mArrayMap.put("os", "android");
        // Posts os=android with a header and retries at most once.
        builder.url("https://www.city-app.example:8443/icityapp/mobileAppVersion/version.v.2.0").post().params(mArrayMap).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().subscribe(new Consumer<String>() {
                      @Override
                      public void accept(String s) throws Exception {
                          hideProgressDialog();
                          JSONObject jsonObject = new JSONObject(s);
                          //错误码
                          String errorCode = jsonObject.optString("code");
                          // Any code other than "0000" clears the stored flag.
                          if (TextUtils.equals("0000", errorCode)) {
                              AppVersionBean newVersion = JSON.parseObject(jsonObject.optString("data"),AppVersionBean.class);
                              if (newVersion != null){
                                  int serverBuild = newVersion.getVerionBuild();

                                  // For example, a server build of 410 counts as newer, while 409
                                  // or lower clears the flag.
                                  if (serverBuild > 409){//有新版本
                                      if (newVersion.isOnline){//官网查到有新版本
                                          setNewVersionIfOnline(true);
                                          if (newVersion.isApkFileExits()){
                                              //判断已下载好的文件大小是否完整
                                              File apkFile = new File(newVersion.getApkSavePath());
                                              // File.length returns 0 for a missing file, so a
                                              // download that has vanished is treated as
                                              // incomplete.
                                              long localFileSize = apkFile.length();
                                              // For example, 3,000,000 bytes on disk against a
                                              // fileSize of 5,000,000 leads to the discovery flow;
                                              // an equal or larger size leads to install.
                                              if (localFileSize < newVersion.fileSize) {//文件不完整，提示升级
                                                  //流程1、发现新版本
                                                  startUpdateActivity("discovery_new_version",newVersion);
                                              }else{//文件已下载且完整 直接安装
                                                  //流程2、文件无损且已下载，提示安装。
                                                  startUpdateActivity("install_new_apk",newVersion);
                                              }
                                          }else{//未下载，提示下载并更新

                                              //流程1、发现新版本
                                              startUpdateActivity("discovery_new_version",newVersion);
                                          }
                                      }else{//官网未查到信息
                                          // When isOnline is false no update is offered and the
                                          // flag is cleared.
                                          setNewVersionIfOnline(false);
                                      }
                                  }else{//app已是最新版本。
                                      setNewVersionIfOnline(false);
                                  }

                              }else{
                                  setNewVersionIfOnline(false);
                              }
                          }else{
                              setNewVersionIfOnline(false);
                          }
                      }
                  }
                , new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                //结束等待
                hideProgressDialog();
                // A failed request also clears the flag, so the tip and the next click both treat
                // the app as current.
                setNewVersionIfOnline(false);
            }
        });

    }

    /**
     * 获取是否有新版本
     */
    private boolean hasNewVersionOnline(){
        // Defaults to false when nothing has been stored yet.
        return SpHelper.getInstance().readBooleanPreferences("exist_new_version_app_online",false);
    }
    /**
     * 设置是否有新版本
     */
    private void setNewVersionIfOnline(boolean hasNewVersion){
        SpHelper.getInstance().writeToPreferences("exist_new_version_app_online",hasNewVersion);

    }

    /**
     * 跳转到版本更新页
     */
    private void startUpdateActivity(String status, AppVersionBean versionBean){

        // Opens the update route, passing the flow name ("discovery_new_version" or
        // "install_new_apk") and the version bean as a parcelable.
        ARouter.getInstance().build("/update/UpdateAppActivity")
                .withString("update_status",status)
                .withParcelable("update_content",versionBean).navigation();
    }
}
