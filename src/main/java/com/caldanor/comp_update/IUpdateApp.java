package com.caldanor.comp_update;

import android.content.Intent;

/**
 * 升级页与下载、安装之间的约定
 */
public interface IUpdateApp {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void installApk(AppVersionBean appVersionBean);

    void updateProgress(FileInfo fileInfo);

    void updateRegister();

    void updateUnRegister();

    void pauseTask();

    void reStartTask();
}
