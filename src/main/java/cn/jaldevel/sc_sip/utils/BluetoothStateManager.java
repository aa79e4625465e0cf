/*
 * Keeps Bluetooth SCO audio routing in step with a requested on/off state and reports whether any
 * Bluetooth audio device is connected. register() must run first: it stores the application
 * context that setBluetoothSco() needs and subscribes this receiver to headset, A2DP, adapter and
 * SCO audio broadcasts. setBluetoothSco() records the requested state in hasSetBluetoothScoOn, and
 * onReceive() reads it to restart SCO when a headset connects. SCO audio broadcasts update
 * scoAudioConnected, which the delayed check in setBluetoothSco() reads; both run on the main
 * looper.
 */
package cn.jaldevel.sc_sip.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import velvirio.cn.sc_base.log.SCLog;

/**
 * 蓝牙状态管理
 */
public class BluetoothStateManager extends BroadcastReceiver {

    /**
     * 耳机状态未知，通常为发生错误
     */
    public static final int HEADSET_STATUS_ERROR = -1;
    /**
     * 耳机状态断开
     */
    public static final int HEADSET_STATUS_DISCONNECTED = 0;
    /**
     * 耳机已连接
     */
    public static final int HEADSET_STATUS_CONNECTED = 1;

    private static final String TAG = BluetoothStateManager.class.getName();
    /**
     * Last state requested through setBluetoothSco(), not the AudioManager's actual state; a
     * repeated request with the same value does nothing.
     */
    private boolean hasSetBluetoothScoOn = false;
    /**
     * True only after the latest SCO audio broadcast reported CONNECTED; any other SCO state
     * clears it.
     */
    private boolean scoAudioConnected = false;
    /**
     * Non-null only between register() and unregister(); checkContext() enforces this for
     * setBluetoothSco().
     */
    private Context applicationContext;

    /**
     * The stored context is the application context, so the caller's context is not held after
     * this returns.
     */
    public void register(Context context) {
        applicationContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Clearing the context first means a later setBluetoothSco() that changes state throws until
     * register() is called again.
     */
    public void unregister(Context context) {
        applicationContext = null;
        context.unregisterReceiver(this);
    }

    public void setBluetoothSco(final boolean set) {
        // Only a change from the last requested value reaches the AudioManager, so calling with
        // true twice starts SCO once.
        if (set != hasSetBluetoothScoOn) {
            checkContext();
            final AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                SCLog.e(TAG, "setBluetoothSco ScoOn:" + audioManager.isBluetoothScoOn()
                    + " set:" + set);
                // Stored before the AudioManager calls so that broadcasts arriving meanwhile see
                // the new request.
                hasSetBluetoothScoOn = set;
                if (set) {
                    // startBluetoothSco() only begins connecting; routing is switched on either
                    // here after 100 ms if SCO audio has already been reported connected, or later
                    // by the SCO CONNECTED broadcast in onReceive().
                    audioManager.startBluetoothSco();
                    // delay set, only when sco connected
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SCLog.e(TAG, "setBluetoothSco ScoOn:" + audioManager.isBluetoothScoOn());
                            if (hasSetBluetoothScoOn && scoAudioConnected && !audioManager.isBluetoothScoOn()) {
                                audioManager.setBluetoothScoOn(true);
                            }
                        }
                    }, 100);
                } else {
                    // Turns routing off before stopping the SCO link.
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                }
            }
        }
    }

    /**
     * Returns ERROR when the device has no Bluetooth adapter and DISCONNECTED when the adapter is
     * off. Otherwise, for example, A2DP connected with the headset profile disconnected still
     * gives CONNECTED, since any one of A2DP, HEADSET or HEALTH being connected is enough.
     */
    public int getHeadsetStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return HEADSET_STATUS_ERROR;
        } else {
            if (adapter.isEnabled()) {
                int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
                int headsetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                int healthState = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                return a2dpState == BluetoothAdapter.STATE_CONNECTED
                        || headsetState == BluetoothAdapter.STATE_CONNECTED
                        || healthState == BluetoothAdapter.STATE_CONNECTED
                        ? HEADSET_STATUS_CONNECTED : HEADSET_STATUS_DISCONNECTED;
            } else {
                return HEADSET_STATUS_DISCONNECTED;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && intent != null) {
            String action = intent.getAction();
            // All three connection-change actions are handled alike: the intent's extras are
            // ignored and the headset profile state is queried again from the adapter.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    || BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothAdapter.STATE_DISCONNECTED) {
                    SCLog.e(TAG,"bluetooth:" + action + " STATE_DISCONNECTED");
                } else if (BluetoothAdapter.STATE_CONNECTED ==
                        bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    SCLog.e(TAG,"bluetooth:" + action + " STATE_CONNECTED");
                    // SCO is restarted on CONNECTED or CONNECTING only while the caller still
                    // wants it on, so a headset that reconnects mid-call gets its audio back.
                    if (hasSetBluetoothScoOn) {
                        audioManager.startBluetoothSco();
                    }
                } else if (BluetoothAdapter.STATE_CONNECTING ==
                        bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    SCLog.e(TAG, "bluetooth:" + action + " STATE_CONNECTING");
                    if (hasSetBluetoothScoOn) {
                        audioManager.startBluetoothSco();
                    }
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                // Reset first so that every state except CONNECTED, including a missing extra read
                // as -1, leaves the flag false.
                scoAudioConnected = false;
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    SCLog.e(TAG, "bluetooth:" + action + " SCO_AUDIO_STATE_CONNECTED");
                    scoAudioConnected = true;
                    // Switches routing on as soon as SCO audio connects while SCO is requested, which
                    // covers the case the 100 ms check in setBluetoothSco() ran too early to catch.
                    if (hasSetBluetoothScoOn) {
                        audioManager.setBluetoothScoOn(true);
                    }
                } else {
                    String stateString;
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTING == state) {
                        stateString = "SCO_AUDIO_STATE_CONNECTING";
                    } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state) {
                        stateString = "SCO_AUDIO_STATE_DISCONNECTED";
                    } else if (-1 == state) {
                        stateString = "SCO_AUDIO_STATE_ERROR";
                    } else {
                        stateString = "unknown";
                    }
                    SCLog.e(TAG, "bluetooth:" + action + " " + stateString);
                }
            }
        }
    }

    /**
     * Throws NullPointerException with a message instead of failing later on a null context.
     */
    private void checkContext() {
        if (applicationContext == null) {
            throw new NullPointerException("BluetoothStateManager must be registered");
        }
    }
}
