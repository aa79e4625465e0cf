/*
 * Advanced settings: the video/location parameters page (OtherConfigActivity) and the app's
 * version.
 */
package cn.velvirio.sc_uni_app.view.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;

public class AdvanceSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_advance_setting;
    }

    @Override
    public void initView() {
        findViewById(R.id.other_config_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdvanceSettingActivity.this, OtherConfigActivity.class));
            }
        });
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.tv_version)).setText(version);
    }
}
