/*
 * Wraps a BLE button device: it finds the button service's characteristics, turns on notifications
 * for the state characteristic, and builds, writes and reads a 9-byte settings packet through a
 * Handler. State codes passed to process() take one of two routes: codes 3 to 7 go straight to the
 * BleDeviceListener, while raw press and release codes drive a local state machine that derives
 * clicks, double clicks, triple clicks and long presses. That state machine keeps mPressedCount,
 * mClickCount, mButtonFirstPressedTime and the press flags, which are changed both on the caller's
 * thread and on two java.util.Timer threads, and init() resets all of them. gatt.getService only
 * finds services after discovery, so hasService() and the getters are useful only on a connected,
 * discovered gatt.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleButton {

    // Debug
    public static final String LOG_TAG = "BLEBUTTON";

    // UUID Services
    public static final UUID UUID_SERVICE_BUTTON = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_STATE = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_HID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_BATTERY_CHARATERISTIC_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    // Settings
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    /**
     * Settings packet layout: one mode byte followed by four 16-bit key codes, so 1 + 4 × 2 = 9
     * bytes, in BYTE_ORDER.
     */
    private static final int SETTINGS_PACKET_SIZE = 9;

    // Button states
    public static final int BUTTON_RELEASED = 0;
    /**
     * Codes 0 and 1 feed the local gesture state machine, while codes 3 to 7 stand for gestures
     * that are already decided and are forwarded unchanged by process().
     */
    public static final int BUTTON_PRESSED = 1;
    private static final int BUTTON_CLICKED = 3;
    private static final int BUTTON_DOUBLE_CLICKED = 4;
    private static final int BUTTON_TRIPLE_CLICKED = 5;
    private static final int BUTTON_LONG_PRESSED = 6;
    private static final int BUTTON_LONG_RELEASED = 7;

    // State machine
    private static final int CLICK_TIMER_MS = 200;
    private static final int LONG_PRESS_TIMER_MS = 600;

    // Attributes
    private BluetoothDevice mDevice;
    private BleDeviceListener mDeviceListener;
    private Handler mHandler;
    /**
     * Each Timer runs its task on its own background thread, so listener calls made from these
     * tasks do not arrive on mHandler's thread.
     */
    private Timer mClickTimer = null;
    private Timer mLongPressTimer = null;
    /**
     * Time of the first press in the current sequence; null means no sequence is in progress.
     */
    private Long mButtonFirstPressedTime = null;
    private boolean mPressed = false;
    private boolean mLongPressed = false;
    /**
     * Presses and releases counted since the last init(); a gesture is reported only when the two
     * counts are equal.
     */
    private int mPressedCount = 0;
    private int mClickCount = 0;
    /**
     * Set only by hasService(), so it stays false until that method has run.
     */
    private boolean mHasConfigInFirmware = false;

    /*
        Constructores
     */
    public BleButton(final BluetoothDevice device, final Handler handler) {
        // This constructor supplies the Handler that writeSettings() and readSettings() post their
        // delayed work to.
        mDevice = device;
        mDeviceListener = null;
        mHandler = handler;
        Log.d(BleButton.LOG_TAG, "connect BleButton");
    }

    /**
     * mHandler stays null here, so with this constructor only the process() path works; the
     * delayed read and write need the other constructor.
     */
    public BleButton(final BleDeviceListener deviceListener) {
        mHandler = null;
        mDeviceListener = deviceListener;
    }

    public boolean hasConfigInFirmware() { return mHasConfigInFirmware; }

    public void setBleListener(final BleDeviceListener listener) {
        mDeviceListener = listener;
    }

    /**
     * Returns true only when the button service and its state characteristic exist and both the
     * local notification flag and the descriptor write succeed; any exception gives false.
     */
    public boolean hasService(BluetoothGatt gatt) {
        try {
            Log.d(BleButton.LOG_TAG, "check hasService");
            BluetoothGattService service = gatt.getService(UUID_SERVICE_BUTTON);
            if (service != null) {

                final BluetoothGattCharacteristic characteristicState = service.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_STATE);     // Buttons pressed
                service.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS);
                final BluetoothGattCharacteristic characteristicEnableConfig = service.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG);
                // Config support is recorded as a side effect, so hasConfigInFirmware() has
                // meaning only after this call.
                if (characteristicEnableConfig != null) {
                    mHasConfigInFirmware = true;
                }


                // Activate notifications of buttons pressed
                // Register and enable notifications
                if (characteristicState != null && setNotification(gatt, characteristicState, true)) {
                    return true;
                }

            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the service or the characteristic is absent, or when the lookup throws.
     */
    public BluetoothGattCharacteristic getCharacteristicSettings(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristicSettings = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_BUTTON);
            if (service != null) {
                characteristicSettings = service.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (characteristicSettings != null) {
            characteristicSettings.getValue();
        }
        return characteristicSettings;
    }

    public BluetoothGattCharacteristic getCharacteristicConfig(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_BUTTON);
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return characteristic;
    }

    /**
     * Same lookup pattern as the settings getter, here for battery level; returns null if the
     * service or characteristic is missing.
     */
    public BluetoothGattCharacteristic getCharacteristicBatteryLevel(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_BATTERY);
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_SERVICE_BATTERY_CHARATERISTIC_BATTERY_LEVEL);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return characteristic;
    }

    /**
     * This getter and the two after it share the device information service lookup and return null
     * when it is missing.
     */
    public BluetoothGattCharacteristic getCharacteristicManufacturerName(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MANUFACTURER_NAME);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristicSoftwareRevision(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_SOFTWARE_REVISION);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristicModelNumber(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MODEL_NUMBER);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return characteristic;
    }

    /**
     * Enabling takes two steps: setCharacteristicNotification only turns on delivery on the phone
     * side, and the descriptor write asks the peripheral to send. A true writeDescriptor result
     * means only that the write was queued; its outcome arrives later through the gatt callback.
     */
    private boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        try {
            if (gatt.setCharacteristicNotification(characteristic, enable)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_SERVICE_NOTIFICATION_DESCRIPTOR);
                if (descriptor != null) {
                    if (enable) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                    else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    if (gatt.writeDescriptor(descriptor)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Each byte becomes three characters: two hex digits and a separator. For example, {0x0A,
     * 0xFF} gives "0A FF " with a trailing space, and when withSpace is set every eighth byte ends
     * in '|' instead, marking groups of 8 bytes.
     */
    public static String bytesToHexString(final byte[] value, boolean withSpace) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        final char[] hexChars = new char[value.length * 3];
        for (int j = 0; j < value.length; j++) {
            // The 0xFF mask maps negative bytes into 0..255; without it, byte 0xFF would be -1 and
            // the shift would index outside hexArray.
            final int v = value[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            if ((j % 8 == 7) && withSpace) {
                hexChars[j * 3 + 2] = '|';
            } else {
                hexChars[j * 3 + 2] = ' ';
            }
        }
        return new String(hexChars);
    }

    /**
     * Values are cut down to 8 bits for mode and 16 bits for each key. Example: mode 1 with
     * clickKey 0x0102 and the other keys 0 gives 01 02 01 00 00 00 00 00 00, because little-endian
     * puts the low byte first. Returns null only if packing throws.
     */
    public static byte[] getSettingsByteArray(int mode, int clickKey, int doubleClickKey, int tripleClickKey, int longPressKey) {
        byte[] result = null;

        try {
            final ByteBuffer buffer = ByteBuffer.allocate(SETTINGS_PACKET_SIZE);
            buffer.order(BYTE_ORDER);
            buffer.put((byte)mode);
            buffer.putShort((short) clickKey);
            buffer.putShort((short) doubleClickKey);
            buffer.putShort((short) tripleClickKey);
            buffer.putShort((short) longPressKey);
            result = buffer.array();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * A null gatt does nothing. Otherwise the packet is built and the characteristic is looked up
     * 500 ms later on mHandler's thread, and the write result arrives later through the gatt
     * callback.
     */
    public void writeSettings(final BluetoothGatt gatt, final int mode, final int clickKey, final int doubleClickKey, final int tripleClickKey, final int longPressKey) {
        if (gatt != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] settingBytes = getSettingsByteArray(mode, clickKey, doubleClickKey, tripleClickKey, longPressKey);
                        if (settingBytes != null) {
                            BluetoothGattCharacteristic characteristicSettings = getCharacteristicSettings(gatt);
                            if (characteristicSettings != null) {
                                characteristicSettings.setValue(settingBytes);
                                gatt.writeCharacteristic(characteristicSettings);
                                Log.d("lrs", "[BleConnect] [" + mDevice.getAddress() + "] writeSettings(): " + bytesToHexString(settingBytes, true));
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * This only requests the read; the value comes back later in the gatt's read callback, not as
     * a return value.
     */
    public void readSettings(final BluetoothGatt gatt) {
        if (gatt != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BluetoothGattCharacteristic characteristicSettings = getCharacteristicSettings(gatt);
                        if (characteristicSettings != null) {
                            Log.d("lrs", "[BleConnect] [" + mDevice.getAddress() + "] readSettings()");
                            gatt.readCharacteristic(characteristicSettings);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * Codes 0 and 1 go through the click and long-press state machine, and codes 3 to 7 call the
     * matching listener method at once. Any other value, such as 2, is ignored.
     */
    public void process(BluetoothDevice device, int state) {
        switch (state) {
            case BUTTON_RELEASED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonReleased");
                buttonReleased(device, state);
                break;
            case BUTTON_PRESSED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonPressed");
                buttonPressed(device, state);
                break;
            case BUTTON_CLICKED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonClicked");
                if (mDeviceListener != null) {
                    mDeviceListener.onButtonClicked(device);
                }
                break;
            case BUTTON_DOUBLE_CLICKED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");
                if (mDeviceListener != null) {
                    mDeviceListener.onButtonDoubleClicked(device);
                }
                break;
            case BUTTON_TRIPLE_CLICKED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");
                if (mDeviceListener != null) {
                    mDeviceListener.onButtonTripleClicked(device);
                }
                break;
            case BUTTON_LONG_PRESSED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonLongPressed");
                if (mDeviceListener != null) {
                    mDeviceListener.onButtonLongPressed(device);
                }
                break;
            case BUTTON_LONG_RELEASED:
                Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonLongReleased");
                if (mDeviceListener != null) {
                    mDeviceListener.onButtonLongReleased(device);
                }
                break;
        }
    }

    /**
     * The listener hears every raw press before any gesture logic runs.
     */
    private synchronized void buttonPressed(BluetoothDevice device, int state) {
        if (mDeviceListener != null) {
            mDeviceListener.onButtonPressed(device);
        }
        // A press while already pressed, or after a long press has fired, restarts the sequence
        // through init(). That zeroes mPressedCount without adding this press, so a later release
        // leaves the counts at 0 and 1 and no click is reported.
        if (mPressed || mLongPressed) {
            init();
        }
        else {
            ++mPressedCount;
        }
        mPressed = true;
        if (mButtonFirstPressedTime == null) {
            Log.d(BleButton.LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_FIRST_PRESSED");
            mButtonFirstPressedTime = System.currentTimeMillis();
        }
        else {
            Log.d(BleButton.LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_PRESSED");
        }
        // Restarting both timers on each press means a long press is measured from the latest
        // press, not from the first one in the sequence.
        setClickTimer(device);
        setLongPressTimer(device);
    }

    /**
     * A release cancels the pending long press. If the long press has already fired, the sequence
     * is simply reset. Otherwise the release counts as a click and keeps the sequence alive only
     * while the time since the first press stays within the allowed window.
     */
    private synchronized void buttonReleased(BluetoothDevice device, int state) {
        if (mDeviceListener != null) {
            mDeviceListener.onButtonReleased(device);
        }
        mPressed = false;
        // A release with no sequence in progress, for example after init(), only clears mPressed.
        if (mButtonFirstPressedTime != null) {
            Log.d(BleButton.LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_RELEASED");
            cancelLongPressTimer();
            if (mLongPressed) {
                init();
            }
            else {
                ++mClickCount;
                long clickTimerMs = System.currentTimeMillis() - mButtonFirstPressedTime;
                // The nth click must end within (2n − 1) × 200 ms of the first press. For example,
                // the first click allows 200 ms, the second 3 × 200 = 600 ms and the third 1000
                // ms; a later release calls init() and drops the whole gesture.
                int multiplexor = (mClickCount * 2) - 1;
                // One click
                if (mClickCount == 1) {
                    if (clickTimerMs <= (multiplexor * CLICK_TIMER_MS)) {
                        // Restarting the click timer here means the gesture is decided 200 ms
                        // after this release, unless another press comes first.
                        setClickTimer(device);
                    }
                    else {
                        init();
                    }
                }
                // Two clicks
                else if (mClickCount == 2) {
                    if (clickTimerMs <= (multiplexor * CLICK_TIMER_MS)) {
                        setClickTimer(device);
                    }
                    else {
                        init();
                    }
                }
                // Three clicks
                else if (mClickCount == 3) {
                    if (clickTimerMs <= (multiplexor * CLICK_TIMER_MS)) {
                        setClickTimer(device);
                    }
                    else {
                        init();
                    }
                }
                else if (mClickCount >= 4) {
                    if (clickTimerMs <= (multiplexor * CLICK_TIMER_MS)) {
                        setClickTimer(device);
                    }
                    else {
                        init();
                    }
                }
            }
        }
    }

    /**
     * mPressed is deliberately left unchanged, so a button still held during the reset makes the
     * next buttonPressed() reset again instead of counting.
     */
    private void init() {
        mButtonFirstPressedTime = null;
        cancelClickTimer();
        cancelLongPressTimer();
        mLongPressed = false;
        mPressedCount = 0;
        mClickCount = 0;
    }

    /**
     * Fires once after 200 ms and reports a gesture only when every counted press has been
     * released, so a button still held at that moment reports nothing. Example: press, release and
     * then 200 ms of quiet gives counts 1 and 1 and onButtonClicked; a second press within that
     * gap restarts the timer, and its release leads to onButtonDoubleClicked instead.
     */
    private synchronized void setClickTimer(final BluetoothDevice device) {
        cancelClickTimer();
        final Timer timer = new Timer();
        mClickTimer = timer;
        mClickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BleButton.this) {
                    if (mClickTimer != timer) {
                        return;
                    }
                    // One click
                    if ((mPressedCount == 1) && (mClickCount == mPressedCount)) {

                        // Resetting before the callback means any press arriving during or after the
                        // callback starts a new sequence.
                        init();
                        if (mDeviceListener != null) {
                            Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonClicked");
                            mDeviceListener.onButtonClicked(device);
                        }
                    }
                    // Two clicks
                    else if ((mPressedCount == 2) && (mClickCount == mPressedCount)) {

                        init();
                        if (mDeviceListener != null) {
                            Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");
                            mDeviceListener.onButtonDoubleClicked(device);
                        }
                    }
                    // Three clicks
                    else if ((mPressedCount == 3) && (mClickCount == mPressedCount)) {
                        init();
                        if (mDeviceListener != null) {
                            Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");
                            mDeviceListener.onButtonTripleClicked(device);
                        }
                    }
                    else if ((mPressedCount >= 4) && (mClickCount >= mPressedCount)) {
                        init();
                    }
                }
            }
        }, CLICK_TIMER_MS);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so setClickTimer always creates a new one, and
     * the null field marks that no timer is pending.
     */
    private void cancelClickTimer() {
        if (mClickTimer != null) {
            mClickTimer.cancel();
            mClickTimer = null;
        }
    }

    /**
     * Fires 600 ms after the latest press unless a release or init() cancels it first. It only
     * sets mLongPressed, so the sequence is actually reset by the next release or press.
     */
    private void setLongPressTimer(final BluetoothDevice device) {
        cancelLongPressTimer();
        mLongPressTimer = new Timer();
        mLongPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mLongPressed = true;
                if (mDeviceListener != null) {
                    Log.d("lrs", "[BleButton] [" + device.getAddress() + "] onButtonLongPressed");
                    mDeviceListener.onButtonLongPressed(device);
                }
            }
        }, LONG_PRESS_TIMER_MS);
    }

    private void cancelLongPressTimer() {
        if (mLongPressTimer != null) {
            mLongPressTimer.cancel();
            mLongPressTimer = null;
        }
    }
}
