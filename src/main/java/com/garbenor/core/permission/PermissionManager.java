/*
 * Checks and requests Android runtime permissions for BaseActivity screens through one shared
 * instance. A default list of permissions, which addPermission can extend, backs checkPermission
 * and requestPermission. The many check helpers test a given set and, if any permission is
 * missing, ask the system for it. Every request first attaches a PermissionsResultPlugin to the
 * activity with the shared request code and an optional listener. When the activity reports
 * results for that code, the plugin logs them through onRequestPermissionsResult and then forwards
 * them to the listener, and SimpleRequestPermissionsListener can reduce them to one success or
 * first-denial callback.
 */
package com.garbenor.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.x.security.OpenFileUtils;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Single request code for every request made here; the plugin and onRequestPermissionsResult
     * only act on results carrying this value, so separate requests cannot be told apart by code.
     */
    private static final int RequestCode = 110;

    /**
     * Array copy of the permissions list that requestPermission hands to the system; it must be
     * rebuilt after every change to the list, or requests would miss the new entries.
     */
    private String[] permissionsArray;

    private static PermissionManager instance;
    private FileLogger mLogger = FileLogger.getInstance("permission").setLogcat(true);

    /**
     * Lazily creates the single instance on first call and returns the same object afterwards, so
     * permissions added through addPermission stay for the life of the process.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private ArrayList<String> permissions = new ArrayList<>();

    /**
     * Fills the default list used by checkPermission and requestPermission; background location is
     * added only on API 29, the level that introduced that permission; from API 30 the system
     * refuses it asked together with fine and coarse location. Write storage is added only below
     * API 30, from which it is never granted.
     */
    private PermissionManager() {
        if (Build.VERSION.SDK_INT < 30) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WAKE_LOCK);
        permissions.add(Manifest.permission.BLUETOOTH);
        if (Build.VERSION.SDK_INT == 29) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);

        // Keeps permissionsArray in step with the list just built.
        rebuildPermissionsArray();
    }

    /**
     * Appends each name to the default list, skipping null and empty strings; duplicates are not
     * filtered, so a name added twice appears twice in the requested array. Returns this for
     * chaining.
     */
    public PermissionManager addPermission(String... permissions) {
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)) {
                this.permissions.add(permission);
            }
        }
        rebuildPermissionsArray();
        return this;
    }


    private void rebuildPermissionsArray() {
        permissionsArray = new String[permissions.size()];
        permissions.toArray(permissionsArray);
    }

    /**
     * True only when every permission in the default list is granted, stopping at the first one
     * that is not; an empty list gives true.
     */
    public boolean checkPermission(Context context) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as checkPermission but over the given names, which shadow the field of the same
     * name; an empty argument list gives true.
     */
    public boolean checkPermissions(Context context, String ... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Offers to open the settings screen only when the system says a rationale for writing storage
     * should be shown, typically after an earlier denial; otherwise it does nothing.
     */
    public void shouldShowRequestPermissionRationaleWriteStoage(final BaseActivity activity){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.showYesNoDialog(R.string.settings_go, R.string.permission_wirte_stoage_tip,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                              // A failure to open settings is only printed, so the dialog simply
                              // closes.
                              try{
                                  OpenFileUtils.openSettings(activity);
                              }catch (Throwable e){
                                  e.printStackTrace();
                              }
                            }
                        }
                    });
        }
    }

    /**
     * Collects the names that are not granted, in argument order; an empty result means all are
     * granted.
     */
    public List<String> checkPermissions2(Activity context, String ... permissions) {
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission;
    }

    public void checkAndRequestPermission(BaseActivity activity){
        if(!checkPermission(activity)){
            requestPermission(activity,null);
        }
    }

    /**
     * Returns true when all default permissions are already granted; otherwise starts the request
     * and returns false, and the outcome arrives later through the listener.
     */
    public boolean checkAndRequestPermission(BaseActivity activity, RequestPermissionsListener listener){
        if (!checkPermission(activity)) {
            requestPermission(activity,listener);
            return false;
        }
        return true;
    }

    public boolean checkPhoneStatus(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.READ_PHONE_STATE);
    }

    public boolean checkWriteStorage(BaseActivity activity) {
        return checkPermissions(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkStorage(BaseActivity activity) {
        return checkStorage(activity,null);
    }

    /**
     * Requests both read and write external storage whenever either of them is missing; from API
     * 30, where write storage is never granted, only read storage.
     */
    public boolean checkStorage(BaseActivity activity, RequestPermissionsListener listener) {
        if(Build.VERSION.SDK_INT >= 30){
            return checkAndRequestPermissions(activity, listener, Manifest.permission.READ_EXTERNAL_STORAGE);
        }else{
            return checkAndRequestPermissions(activity, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public boolean checkRecordAudio(BaseActivity activity) {
        return checkRecordAudio(activity,null);
    }

    public boolean checkRecordAudio(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkRecordVideo(BaseActivity activity) {
        return checkRecordVideo(activity,null);
    }

    public boolean checkRecordVideo(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.CAMERA,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkAndRequestLocation(BaseActivity activity) {
        return checkAndRequestLocation(activity,null);
    }

    /**
     * On API 29, background location is requested together with fine and coarse location; from
     * API 30 it is requested on its own once both are granted; otherwise only those two are asked.
     */
    public boolean checkAndRequestLocation(BaseActivity activity, RequestPermissionsListener listener) {
        if (Build.VERSION.SDK_INT >= 30 && checkPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return checkAndRequestPermissions(activity, listener, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (Build.VERSION.SDK_INT == 29) {
            return checkAndRequestPermissions(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return checkAndRequestPermissions(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkCamera(BaseActivity activity) {
        return checkCamera(activity,null);
    }


    public boolean checkCamera(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.CAMERA);
    }


    public boolean checkCameraAndAudio(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
    }

    /**
     * A null array returns false without requesting; otherwise this returns true when all are
     * granted, or starts a request without a listener and returns false.
     */
    public boolean checkAndRequestPermissions(BaseActivity activity, String ... permissions) {
        if(permissions == null){
            return false;
        }
        if (checkPermissions(activity, permissions)) {
            return true;
        }
        requestPermissions(activity,permissions);
        return false;
    }

    /**
     * Same as the overload above, but the listener is attached to the request so it receives the
     * results.
     */
    public boolean checkAndRequestPermissions(BaseActivity activity, RequestPermissionsListener listener, String ... permissions) {
        if(permissions == null){
            return false;
        }
        if (checkPermissions(activity, permissions)) {
            return true;
        }
        requestPermissions(activity, permissions, listener);
        return false;
    }

    /**
     * Registers or reuses the activity's result plugin and sets its code and its listener,
     * replacing any earlier listener even with null. It then requests the whole default list; the
     * plugin must be set before the request so the result is routed to it.
     */
    public void requestPermission(BaseActivity activity, RequestPermissionsListener listener) {
        PermissionsResultPlugin.register(activity)
                .setRequestPermissionsListener(listener)
                .setRequestCode(RequestCode);
        ActivityCompat.requestPermissions(activity, permissionsArray, RequestCode);
    }

    public void requestPermissions(BaseActivity activity, String[] permissions) {
        requestPermissions(activity, permissions, null);
    }

    /**
     * Null or empty arrays are ignored. The plugin is registered on the activity itself, but the
     * request goes through getDialogContext cast to Activity, which therefore must be an Activity.
     */
    public void requestPermissions(BaseActivity activity, String[] permissions, RequestPermissionsListener listener) {
        if(permissions != null && permissions.length>0) {
            PermissionsResultPlugin.register(activity)
                    .setRequestPermissionsListener(listener)
                    .setRequestCode(RequestCode);
            ActivityCompat.requestPermissions((Activity) activity.getDialogContext(), permissions, RequestCode);
        }
    }

    /**
     * Per-activity receiver of permission results, holding the code and listener of the latest
     * request made on that activity.
     */
    private static class PermissionsResultPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.RequestPermissionsListener{

        private RequestPermissionsListener mRequestPermissionsListener;
        private int mRequestCode;

        /**
         * Looks the plugin up under its class name in the activity's id tags, so each activity
         * gets one instance; a new instance is registered as a plugin and stored under that key.
         */
        public static PermissionsResultPlugin register(BaseActivity ba){
            String key = PermissionsResultPlugin.class.getName();
            PermissionsResultPlugin pl = (PermissionsResultPlugin) ba.getIdTag(key);
            if(pl == null){
                pl = new PermissionsResultPlugin();
                ba.registerPlugin(pl);
                ba.setIdTag(key,pl);
            }
            return pl;
        }

        public PermissionsResultPlugin setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public PermissionsResultPlugin setRequestPermissionsListener(RequestPermissionsListener requestPermissionsListener) {
            mRequestPermissionsListener = requestPermissionsListener;
            return this;
        }

        @Override
        public void onRequestPermissionsResult(int codeResetId, String[] permissions, int[] grantResults) {
            // Results carrying another code are ignored; the manager logs them before the listener
            // is told.
            if (mRequestCode == codeResetId) {
                PermissionManager.getInstance().onRequestPermissionsResult(mActivity,codeResetId,permissions,grantResults);
                if (mRequestPermissionsListener != null) {
                    mRequestPermissionsListener.onRequestPermissionsResult(mActivity, codeResetId, permissions, grantResults);
                }
            }
        }
    }

    /**
     * 申请权限处理
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity,int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Pairs each returned name with the grant result at the same index and logs it; an error
        // from the rationale query is printed and does not stop the loop.
        if(requestCode == RequestCode){
            int length = permissions.length;
            for(int i=0;i<length;i++){
                String permission = permissions[i];
                int grantResult = grantResults[i];
                mLogger.log("permission:%s, result:%s",permission,grantResult);
                try {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Receives the raw results of a request made through this manager.
     */
    public interface RequestPermissionsListener {
        void onRequestPermissionsResult(BaseActivity activity, int requestCode,
                                        String[] permissions, int[] grantResults);
    }

    /**
     * Turns raw results into one callback: "ok" when every returned permission is granted, or "no"
     * with the first denied name.
     */
    public static class SimpleRequestPermissionsListener implements RequestPermissionsListener{
        @Override
        public void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
            // end holds the index of the first denial, or -1 if there is none. Example: results
            // [GRANTED, DENIED] give end 1 and a "no" callback for permissions[1]; [GRANTED,
            // GRANTED] give end -1 and an "ok" callback. An empty result array, as when a request
            // is interrupted, leaves hasOk false, so neither callback fires.
            int end = -1;
            int length = permissions.length;
            boolean hasOk = false;
            for (int i = 0; i < length; i++) {
                int grantResult = grantResults[i];
                if(grantResult != PackageManager.PERMISSION_GRANTED){
                    end = i;
                    break;
                }
                hasOk = true;
            }
            if(end == -1){
                if(hasOk) {
                    onRequestPermissionsResultOk(activity,permissions);
                }
            }else {
                onRequestPermissionsResultNo(activity, permissions[end]);
            }
        }
        /**
         * By default only the first name is passed to the single-permission overload; override
         * this overload to see all names.
         */
        protected void onRequestPermissionsResultOk(BaseActivity activity,String[] permissions){
            onRequestPermissionsResultOk(activity,permissions[0]);
        }
        /**
         * Empty hooks for subclasses to override.
         */
        protected void onRequestPermissionsResultOk(BaseActivity activity,String permission){
        }
        protected void onRequestPermissionsResultNo(BaseActivity activity,String permission){
        }
    }
}
