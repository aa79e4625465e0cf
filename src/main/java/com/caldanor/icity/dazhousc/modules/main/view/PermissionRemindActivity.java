/*
 * Explains why the phone-state permission is needed, with the app name inserted into the tip text,
 * and requests it when the button is tapped. Any permission result, granted or denied, sets
 * RESULT_OK and closes the screen without animation. Pressing back ends the whole task affinity
 * instead of returning to the screen underneath. The first reminder row is hidden up front
 * depending on what PermissionUtils reports for READ_PHONE_STATE.
 */
package com.caldanor.icity.dazhousc.modules.main.view;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.ib.util.NavigationBarUtil;

public class PermissionRemindActivity extends BaseActivity {
    private static final int PERMISSION_REQUEST = 100;
    /**
     * These are the permissions the button actually requests: READ_PHONE_STATE only.
     */
    public static final String[] REMIND_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NavigationBarUtil.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_permission_remind);
        ((TextView) findViewById(R.id.tv_tip)).setText(getString(R.string.shell_permission_remind_tip, getString(R.string.shell_app_name)));
        // When checkPermission returns an empty array for READ_PHONE_STATE, the cl_remind_1 row is
        // hidden; any non-empty array leaves it visible.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE).length == 0) {
            findViewById(R.id.cl_remind_1).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_get_permission).setOnClickListener(new View.OnClickListener() {
            /**
             * 点击申请权限
             *
             * @param v v
             */
            @Override
            public void onClick(View v) {
                if (false) {
                    ActivityCompat.requestPermissions(PermissionRemindActivity.this, SplashActivity.REMIND_PERMISSIONS_NEW, PERMISSION_REQUEST);
                } else {
                    // Uses request code 100, but onRequestPermissionsResult below checks neither
                    // the code nor the grant results.
                    ActivityCompat.requestPermissions(PermissionRemindActivity.this, REMIND_PERMISSIONS, PERMISSION_REQUEST);
                }
            }
        });
    }

    /**
     * 权限请求结果
     *
     * @param requestCode  请求代码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RESULT_OK is sent whatever the user chose, so the result only says the prompt was
        // answered, not whether access was granted.
        setResult(RESULT_OK, null);
        finish();
        // Called right after finish with zero animation ids so this screen closes with no exit
        // transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task with the
        // same affinity, so back does not return to the previous screen.
        finishAffinity();
    }

    /**
     * 获取标题名称
     *
     * @return 名称
     */
    @Override
    public String getTitleName() {
        return "权限提醒页";
    }

}
