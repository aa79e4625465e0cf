package com.caldanor.comp_update;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;

/**
 * 版本升级页。extras：update_status（discovery_new_version：发现新版本，可下载；
 * install_new_apk：安装包已下好，直接安装）、update_content（AppVersionBean）
 */
@Route(path = "/update/UpdateAppActivity")
public class UpdateAppActivity extends BaseActivity {
    public static final String STATUS_DISCOVERY = "discovery_new_version";
    public static final String STATUS_INSTALL = "install_new_apk";

    private UpdateAppHelper helper;
    private AppVersionBean bean;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView okButton;
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_update_app);
        bean = getIntent().getParcelableExtra("update_content");
        String status = getIntent().getStringExtra("update_status");
        if (bean == null) {
            finish();
            return;
        }
        helper = new UpdateAppHelper(this);
        helper.updateRegister();
        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_version_name,
                TextUtils.isEmpty(bean.getVersionName()) ? String.valueOf(bean.getVerionBuild()) : bean.getVersionName()));
        ((TextView) findViewById(R.id.update_content)).setText(bean.getContent());
        progressBar = findViewById(R.id.update_progress);
        progressText = findViewById(R.id.update_progress_text);
        okButton = findViewById(R.id.update_ok);
        TextView later = findViewById(R.id.update_later);
        later.setVisibility(bean.isForceUpdate() ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> {
            SpHelper.getInstance().writeToPreferences("last_show_update_time", System.currentTimeMillis());
            finish();
        });
        boolean install = STATUS_INSTALL.equals(status);
        okButton.setText(install ? R.string.update_install : R.string.update_now);
        okButton.setOnClickListener(v -> {
            if (install) {
                helper.installApk(bean);
            } else if (!downloading) {
                downloading = true;
                okButton.setText(R.string.update_downloading);
                progressBar.setVisibility(View.VISIBLE);
                DownloadManager.getInstance().startTask(this, bean);
            } else {
                downloading = false;
                okButton.setText(R.string.update_continue);
                helper.pauseTask();
            }
        });
    }

    /**
     * 下载进度（UpdateAppHelper 转来）
     */
    public void updateProgress(FileInfo fileInfo) {
        if (fileInfo.getSize() <= 0) {
            return;
        }
        int percent = (int) (fileInfo.getDownloadLocation() * 100 / fileInfo.getSize());
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
        if (fileInfo.getDownloadLocation() >= fileInfo.getSize()) {
            downloading = false;
            okButton.setText(R.string.update_install);
            okButton.setOnClickListener(v -> helper.installApk(bean));
        }
    }

    @Override
    public void onBackPressed() {
        if (!bean.isForceUpdate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.updateUnRegister();
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.update_title);
    }
}
