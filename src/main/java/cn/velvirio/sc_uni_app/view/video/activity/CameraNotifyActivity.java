/*
 * Shows an incoming pushed-camera alert over the lock screen, ringing and vibrating until the user
 * answers, declines, or a 60-second timeout closes it. onCreate adds the window flags before the
 * base setup runs. initView then binds the two buttons, reads the PushVideoRecord from the intent
 * and starts the ring and vibrator. onDestroy stops both, whatever path closed the screen.
 * Answering marks the record read, saves it, and sends the push-camera broadcast a second later.
 */
package cn.velvirio.sc_uni_app.view.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.broadcast.NotificationReceiver;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.PushVideoRecord;

public class CameraNotifyActivity extends BaseActivity {

    private static final String TAG = CameraNotifyActivity.class.getCanonicalName();

    public static final String EXTRA_DATA = "extra_data." + CameraNotifyActivity.class.getCanonicalName();

    protected TextView tvCameraName;
    protected TextView tvSenderName;

    protected ImageButton ibHungUp;
    protected ImageButton ibPickUp;

    private PushVideoRecord pushVideoInfo;

    private final Handler timeoutHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_notify;
    }

    @Override
    public void initView() {
        tvCameraName = findViewById(R.id.tv_camera_name);
        tvSenderName = findViewById(R.id.tv_sender_name);
        ibHungUp = findViewById(R.id.img_btn_hung_up);
        ibPickUp = findViewById(R.id.img_btn_pick_up);

        ibHungUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the screen; the record is left unread.
                onBack(null);
            }
        });
        ibPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pushVideoInfo is read when the tap happens, so the field assigned further down
                // is already set by then. Both callbacks close the screen, but only the first
                // marks the record read and triggers the broadcast.
                checkUseSimNetMonitoring(pushVideoInfo, new Runnable() {
                    @Override
                    public void run() {
                        // 修改推回视频信息的已读信息
                        pushVideoInfo.setReaded(true);
                        VideoDataManager.getInstance().getPushVideoRecordManager().updateInTx(pushVideoInfo);
                        // The Handler is created on the main thread, so the broadcast fires there
                        // 1000 ms later, after onBack has already been called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBroadcast(new Intent(NotificationReceiver.ACTION_PUSH_CAMERA));
                            }
                        }, 1000);
                        onBack(null);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onBack(null);
                    }
                });
            }
        });

        pushVideoInfo = getIntent().getParcelableExtra(EXTRA_DATA);
        // Without a record there is nothing to show, so the screen closes before any ringing
        // starts; onDestroy still calls the stop methods.
        if (pushVideoInfo == null) {
            onBack(null);
            return;
        }

        tvCameraName.setText(getString(R.string.camera_notify_camera_name, pushVideoInfo.getName()));
        tvSenderName.setText(getString(R.string.camera_notify_sender_name, pushVideoInfo.getSenderName()));

        sipContext.startRing();
        sipContext.startVibrator();

        // Auto-dismisses after 60 * 1000 = 60000 ms if neither button closed the screen first.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBack(null);
            }
        }, 60 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are added before super.onCreate, so the window can wake the screen and appear
        // above the keyguard as it is built.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacksAndMessages(null);
        sipContext.stopRing();
        sipContext.stopVibrator();
        super.onDestroy();
    }
}
