/*
 * Asks the user for location permission on behalf of a web page and reports the outcome as the
 * activity result. It shows a title and description from the intent extras, falling back to a
 * default hint for the description. The button requests permission. The result callback finishes
 * with RESULT_OK when the permission is granted and with RESULT_CANCELED when it is denied but can
 * still be asked again. When a denial is permanent, it instead shows a notice that offers the
 * app's system settings. onResume finishes with RESULT_OK as soon as the permission is held.
 */
package com.caldanor.icity.web.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.ib.util.NavigationBarUtil;
import com.caldanor.icity.web.R;

@Route(path = "/h5/H5PermissionRemindActivity")
public class H5PermissionRemindActivity extends BaseActivity {
    /**
     * Kept as a field because showNotice later inserts it into the settings hint; onCreate makes
     * sure it is never empty.
     */
    String mDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NavigationBarUtil.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bicity_permission_remind);
        String title = getIntent().getStringExtra("title");
        mDesc = getIntent().getStringExtra("desc");
        TextView tvTitle = findViewById(R.id.tv_tip_title);
        TextView tvDesc = findViewById(R.id.tv_permission_des);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(mDesc)) {
            mDesc = getString(R.string.web_location_hint);
        }
        tvDesc.setText(mDesc);
        findViewById(R.id.btn_get_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return finishes with RESULT_OK right away. On false the activity stays
                // open and the outcome is handled in onRequestPermissionsResult.
                if (PermissionUtils.getPermission(H5PermissionRemindActivity.this, 101, PermissionUtils.GET_PHONE_LOCATION)) {
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }


    public void showNotice() {
        View view = LayoutInflater.from(this).inflate(R.layout.bicity_layout_desc_withdraw, null, false);
        // Full-screen notice. OK opens the app settings, while cancel closes the activity without
        // calling setResult.
        PopupWindow deleteConfrimPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteConfrimPopupWindow != null) {
                    deleteConfrimPopupWindow.dismiss();
                }
                openMsg();
            }
        });
        TextView locationHint = view.findViewById(R.id.location_hint);
        locationHint.setText(String.format(getString(R.string.bicity_location_hint2), mDesc));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteConfrimPopupWindow != null) {
                    deleteConfrimPopupWindow.dismiss();
                }
                finish();
            }
        });
        deleteConfrimPopupWindow.setBackgroundDrawable(new ColorDrawable(0x4D000000));
        deleteConfrimPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deleteConfrimPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        deleteConfrimPopupWindow.setFocusable(false);
        deleteConfrimPopupWindow.setTouchable(true);
        deleteConfrimPopupWindow.setOutsideTouchable(true);
        // Anchored to setting_main, which must be in this activity's layout for showAtLocation to
        // have a view to attach to.
        deleteConfrimPopupWindow.showAtLocation((View) findViewById(R.id.setting_main), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission set again instead of relying on grantResults; an empty array from
        // checkPermission means nothing is missing.
        if (PermissionUtils.checkPermission(this, PermissionUtils.GET_PHONE_LOCATION).length == 0) {
            setResult(Activity.RESULT_OK, null);
            finish();
            overridePendingTransition(0, 0);
        } else {
            boolean doshow = false;
            // A denied entry with no rationale to show is treated as a permanent denial. In that
            // case the user is pointed to settings instead of the activity simply being cancelled.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    doshow = true;
                    break;
                }
            }
            if (doshow) {
                showNotice();
            } else {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    private void openMsg() {
        Intent intent = new Intent();

        try {
            // Opens this package's application details screen in system settings. If that fails,
            // the exception is printed, the notice is already dismissed and this screen stays
            // open.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getTitleName() {
        return "权限提醒页";
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from settings, so a permission granted
        // there also finishes with RESULT_OK.
        if (PermissionUtils.checkPermission(this, PermissionUtils.GET_PHONE_LOCATION).length == 0) {
            setResult(Activity.RESULT_OK, null);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
