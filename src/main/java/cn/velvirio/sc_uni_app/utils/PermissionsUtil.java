/*
 * Helpers that ask the user for runtime permissions and probe whether the camera, contacts
 * provider and microphone actually work. The request methods only start a system request. The
 * outcome arrives later in the activity's permission callback under the request code passed here,
 * so callers match TAKE_PHOTO_REQUEST_CODE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE or the
 * local audio code there. The probes share no state: each tries the real resource, turns any
 * exception into false and releases what it opened.
 */
package cn.velvirio.sc_uni_app.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.velvirio.sc_uni_app.widget.BaseDialog;

/**
 * <p>类描述：权限管理工具类</p>
 */

public class PermissionsUtil {

    public final static int TAKE_PHOTO_REQUEST_CODE = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    /**
     * Shows a confirm dialog whose positive button requests permission with requestCode. context
     * must be an Activity, because the click handler casts it. Cancelling only closes the dialog,
     * so no result callback arrives.
     */
    public static void showDialog(final String str, final Context context, final String permission, final int requestCode) {
        new BaseDialog(context)
                .builder()
                .setMessage(str + " permission is necessary")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                requestCode);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
    public static void getCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                TAKE_PHOTO_REQUEST_CODE);
    }
    public static void getReadExternalStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens the default camera and writes its own parameters back; any exception from opening or
     * configuring yields false.
     */
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        } finally {
            // Release runs on both the success and failure paths, so an opened camera is always
            // freed before returning.
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return canUse;
    }

    //判断是否能读取联系人
    public static boolean isContactUseable(Context context) {
        // Reads every contact's id and then its data rows only to force a failure if access is
        // refused; any exception anywhere returns false.
        try {
            ContentResolver resolver = context.getContentResolver();
            // 1.获取联系人
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            Cursor phoneCursor = null;
            try {
                phoneCursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

                if (null != phoneCursor) {
                    // 2.获取每个联系人的ID号
                    while (phoneCursor.moveToNext()) {
                        Cursor mcursor = null;
                        int idColumn = phoneCursor.getInt(0);

                        // 3.依据id号去查询这个id下面的data

                        Uri phoneDataUri = Uri.parse("content://com.android.contacts/contacts/" + idColumn + "/data");
                        try {
                            mcursor = resolver.query(phoneDataUri, new String[]{ContactsContract.Contacts.Data.DATA1, ContactsContract.Contacts.Data.MIMETYPE}, null, null, null);
                            if (null == mcursor) {
                                continue;//某个联系人可能读取失败不影响其他
                            } else {
                                while (mcursor.moveToNext()) {
                                    // 读取data下面的内容
                                    mcursor.getString(0);
                                    mcursor.getString(1);
                                }
                            }
                        } finally {
                            if (null != mcursor) mcursor.close();
                        }
                    }
                }
            } finally {
                if (null != phoneCursor) phoneCursor.close();
            }
            // Also reached when the contacts query returns a null cursor, so having no readable
            // contacts still counts as usable.
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean isAudioUseable() {
        boolean isAudioUseAble = false;
        try {
            // The buffer is sized for 16000 Hz stereo 16-bit PCM from the microphone; if the
            // record cannot be built, the exception path reports false.
            int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            //构造AudioRecord
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // 调用startRecording后能读到数据时视为可用
            boolean result = false;
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
                int recordLength = record.read(new byte[10], 0, 10);
                // An error code, an empty read or a record that did not start is treated as unusable.
                result = (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && recordLength > 0);
                record.stop();
            }
            record.release();
            isAudioUseAble = result;
        } catch (Exception e) {
            isAudioUseAble = false;
        }
        return isAudioUseAble;
    }


    /*
  * 请求声音操作权限
  *  Android 6.0以后需要动态申请
  */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean callPermissionAudio(final Activity activity) {
        // Local request code; the activity's permission callback must compare against this same
        // value to recognise the audio result.
        final int MY_PERMISSIONS_RECORD_AUDIO = 50001;
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查是否有录音权限
            int isAllow = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (isAllow != PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is queried, but the request below is sent whatever it
                // returns.
                activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                activity.requestPermissions(new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, MY_PERMISSIONS_RECORD_AUDIO);
                // false means the request is pending, not denied, so callers should wait for the
                // callback before recording. Below API 23, or when the permission is already
                // granted, true is returned.
                return false;
            }
        }
        return true;
    }
}
