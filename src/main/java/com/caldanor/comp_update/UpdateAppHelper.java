/*
 * Connects a hosting FragmentActivity to the shared DownloadManager for an app update. It listens
 * for local broadcasts about download progress and background completion. Progress that does not
 * go backwards is forwarded to an UpdateAppActivity host, and a finished APK is installed. On
 * Android O and later, when install permission is missing, the install first goes through the
 * unknown-sources settings screen. Callers must pair updateRegister with updateUnRegister, and the
 * host must forward onActivityResult so that request code 1212 can resume the install using the
 * last FileInfo received.
 */
package com.caldanor.comp_update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldanor.icity.base.util.InstallApkUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.HintTitleDialog;

public class UpdateAppHelper implements IUpdateApp{
    private static final String TAG = "DownloadTask";
    private FragmentActivity mActivity;
    private DownloadManager mDownloadManager;
    /**
     * Highest download location passed to updateProgress so far; it starts at 0, so the first
     * progress event always gets through. Nothing here resets it, so a download that restarts from
     * a lower position is not shown until it passes the old mark.
     */
    private long mDownloadPosition;
    /**
     * Set only by the download_on_background broadcast; onActivityResult reads it after the
     * settings round trip, so that install depends on a background event having arrived first.
     */
    private FileInfo mFileInfo;

    /**
     * Dispatches on the action string, so these two strings must match the ones added to the
     * filter in updateRegister.
     */
    private BroadcastReceiver mProgressReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("downloaded_install_now".equals(intent.getAction())){
                FileInfo fileInfo=intent.getParcelableExtra("fileInfo");
                //只显示不回退的下载进度
                if (fileInfo.getDownloadLocation()>=mDownloadPosition){
                    updateProgress(fileInfo);
                    mDownloadPosition=fileInfo.getDownloadLocation();
                }
            }else if ("download_on_background".equals(intent.getAction())){
                mFileInfo=intent.getParcelableExtra("fileInfo");
                // The download counts as complete only when location exactly equals size, e.g.
                // size 5000 with location 5000 installs, while 4999 does nothing.
                if (mFileInfo.getSize()==mFileInfo.getDownloadLocation()){
                    installNow(mFileInfo);
                }
            }
        }
    };

    public UpdateAppHelper(FragmentActivity activity){
        mActivity=activity;
        // The manager comes from a shared singleton, so pauseTask and reStartTask act on the same
        // download seen by every other user of DownloadManager.
        mDownloadManager= DownloadManager.getInstance();
    }

    /**
     * 跳转专门的界面处理
     */
    private void startUpdateActivity(String updateStatus,AppVersionBean appVersionBean){
        Intent appIntent =new Intent(mActivity, UpdateAppActivity.class);
        // UpdateAppActivity has to read these extras under the same keys, update_status and
        // update_content.
        appIntent.putExtra("update_status",updateStatus);
        appIntent.putExtra("update_content",appVersionBean);
        mActivity.startActivity(appIntent);
    }

    private void showRequestInstallUnknownApkDialog(String msg){
        HintTitleDialog dialog = new HintTitleDialog.HintTitleDialogBuilder(mActivity)
                .title("提示")
                .content(msg)
                .showOneButton(true)
                .button1(R.string.sure, new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        dialog.dismiss();
                        // Opens the per-package unknown-sources settings page; the outcome returns
                        // to the host activity's onActivityResult under 1212, which must be passed
                        // on to this helper.
                        Uri packageUri = Uri.parse("package:com.caldanor.icity.dazhousc");
                        Intent networkIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        mActivity.startActivityForResult(networkIntent,1212);
                    }

                })
                .dialogWidth(mActivity.getResources().getDimensionPixelOffset(R.dimen.dp_530px))
                .contentPaddingTop(R.dimen.dp_20px)
                .btnPadding(R.dimen.dp_30px)
                .isBlack(true)
                .build();
        // The dialog is built before this check; any exception from show is only printed, so the
        // dialog may just not appear.
        if (mActivity != null && mActivity.getSupportFragmentManager() != null){
            try {
                dialog.show(mActivity.getSupportFragmentManager(),"HintDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void installNow(FileInfo fileInfo){
        // canRequestPackageInstalls is only available from API 26 (O); older versions install
        // straight away without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            boolean haveInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {

                showRequestInstallUnknownApkDialog("安装应用需要打开安装未知来源应用权限，请去设置中开启权限");
            }else {
                InstallApkUtil.install(mActivity,fileInfo.getFilePath());
            }
        }else {
            InstallApkUtil.install(mActivity,fileInfo.getFilePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out of settings, ends in a
        // failure toast instead of an install.
        if (requestCode==1212){
            if (resultCode==Activity.RESULT_OK){
                InstallApkUtil.install(mActivity,mFileInfo.getFilePath());
            }else {
                UIToolKit.getInstance().showToastShort(mActivity,"权限授予失败！");
            }
        }
    }

    @Override
    public void installApk(AppVersionBean appVersionBean) {
        // Installs from the version bean's saved path directly, without the unknown-sources check
        // that installNow performs.
        InstallApkUtil.install(mActivity,appVersionBean.getApkSavePath());
    }

    @Override
    public void updateProgress(FileInfo fileInfo) {
        // Progress only reaches the screen when the host is an UpdateAppActivity; with any other
        // host it is dropped.
        if (mActivity instanceof UpdateAppActivity){
            ((UpdateAppActivity) mActivity).updateProgress(fileInfo);
        }
    }

    @Override
    public void updateRegister() {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("downloaded_install_now");
        downloadFilter.addAction("download_on_background");//广播后台下载
        // Registered with LocalBroadcastManager, so only broadcasts sent in this process through
        // the same manager reach the receiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mProgressReceiver, downloadFilter);
    }

    @Override
    public void updateUnRegister() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mProgressReceiver);
    }

    @Override
    public void pauseTask() {
        mDownloadManager.pauseTask();
    }

    @Override
    public void reStartTask() {
        mDownloadManager.reStartTask();
    }

}
