/*
 * Asks the user for the system write-settings permission as soon as the plugin attaches to a
 * BaseActivity, and reports the outcome through onRequestPermissionsResult, which subclasses
 * override. On API 23 and above, a missing grant leads to a yes/no dialog that opens the system
 * settings screen for this package, and the grant is read again in onActivityResult when that
 * screen returns. An existing grant is reported at once, and below API 23 the manifest-level
 * permission check is reported directly.
 */
package com.garbenor.core.permission;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.library.R;

public class WriteSettingsPermissionPlugin extends ActivityPlugin<BaseActivity> {
    /**
     * Code that matches the settings screen's return in onActivityResult.
     */
    private int REQUEST_CODE_WRITE_SETTINGS=1;

    @Override
    protected void onAttachActivity(BaseActivity bsa) {
        super.onAttachActivity(bsa);
        setPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is read again from Settings.System.canWrite; resultCode is not consulted.
        if(requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= 23) {
                boolean hasPermission = Settings.System.canWrite(mActivity.getApplicationContext());
                onRequestPermissionsResult(mActivity, hasPermission);
            }else{
                onRequestPermissionsResult(mActivity, true);
            }
        }
    }

    public void setPermissions(){
        if(Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = Settings.System.canWrite(mActivity.getApplicationContext());
            if(!hasPermission) {
                // Choosing the negative button reports nothing, so the hook is not called in that
                // case.
                mActivity.showYesNoDialog(R.string.ok, R.string.cancel, "需要设置相关权限，是否去设置？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        }
                    }
                });
            }else {
                onRequestPermissionsResult(mActivity, true);
            }
        }else{
            onRequestPermissionsResult(mActivity,
                    PermissionManager.getInstance().checkPermissions(mActivity, Manifest.permission.WRITE_SETTINGS));
        }
    }

    /**
     * Empty hook; subclasses override it to act on whether writing settings is allowed.
     */
    public void onRequestPermissionsResult(BaseActivity activity,boolean isOk) {

    }
}
