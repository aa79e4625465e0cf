/*
 * Handles system Bluetooth and shutdown broadcasts plus the app's own connect and disconnect
 * requests, and drives one shared BLE connection to a button device. All state is static, so it
 * lasts across receiver instances: the lazily built BleWrapper, the BleButton that exists while a
 * device is connected, the forcestop flag and the set of cast-off addresses. The wrapper's
 * callbacks rebroadcast connect, disconnect, cast-off and start-connection events through
 * IntentUtils. They also set up the button once services are found and turn notifications into
 * push-to-talk down or up. An unexpected disconnect restarts BleService to reconnect, unless the
 * stop was manual or the device was cast off.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.x.security.IntentUtils;
import com.garbenor.compat.ServiceCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleBroadcastReceiver extends BroadcastReceiver {
	/**
	 * A non-null value marks a connected device, and connect requests are ignored while it is set.
	 * It is cleared on disconnect, on Bluetooth off, and when a device lacks the expected service.
	 */
	private static BleButton mBleButton;
	/**
	 * The no-argument Handler is bound to the looper of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler();
	public static BleWrapper mBleWrapper;
	
	/** 
	* @fieldName: ACTION_DEVICECASTOFF
	* @fieldType: String 
	* @Description: 设备将被弃用
	*/ 
	public static final String ACTION_DEVICECASTOFF = "android.bluetooth.radgerwheel.action.DEVICECASTOFF";
	
	public static final String ACTION_HAS_CONNECTED = "android.bluetooth.radgerwheel.action.has.CONNECTED";
	public static final String ACTION_HAS_DISCONNECT = "android.bluetooth.radgerwheel.action.has.DISCONNECT";
	public static final String ACTION_BLE_OPEN = "android.bluetooth.radgerwheel.action.has.OPEN";
	public static final String ACTION_BLE_CLOSE = "android.bluetooth.radgerwheel.action.has.CLOSE";
	
	public static final String ACTION_STARTCONNECTION = "android.bluetooth.radgerwheel.action.STARTCONNECTION";
	public static final String ACTION_RECONNECT_FAILE = "android.bluetooth.radgerwheel.action.RECONNECT_FAILE";
	
	
	private static Intent bleServiceIntent;
	
	public static final String ACTION_TO_CONNECT = "android.bluetooth.radgerwheel.action.CONNECT";
	public static final String ACTION_TO_DISCONNECT = "android.bluetooth.radgerwheel.action.DISCONNECT";
	
	public static final String KEY_BLE_CONNECTED_ADDRESS = "ble_connected_address";
	public static final String KEY_BLE_CONNECTED_NAME = "ble_connected_name";
	
	/**是否手动断开*/
	public static boolean forcestop = false;
	
	/**调度中弃用的设备*/
	public static Set<String> deviceCastOff = new HashSet<String>();
	
	/**
	 * A single thread runs the settings write after service discovery, so writes queue in order
	 * and stay off the callback thread.
	 */
	private static ExecutorService pool = Executors.newSingleThreadExecutor();
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing state extra counts as STATE_OFF, which runs the full close path.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			VedioLiveDebugLog.write("蓝牙开关状态更改："+state);
            if (state == BluetoothAdapter.STATE_ON) {
            	VedioLiveDebugLog.write("蓝牙开关状态更改："+"开");
            	IntentUtils.sendBroadcast(context,ACTION_BLE_OPEN);
            }else if (state == BluetoothAdapter.STATE_OFF) {
            	VedioLiveDebugLog.write("蓝牙开关状态更改："+"关");
            	
            	// Cleanup runs before ACTION_BLE_CLOSE is sent, so receivers of that broadcast
            	// find the connection already dropped.
            	onBleClosed(context);
            	
            	IntentUtils.sendBroadcast(context, ACTION_BLE_CLOSE);
            }else if (state == BluetoothAdapter.STATE_TURNING_ON) {
            	VedioLiveDebugLog.write("蓝牙开关状态更改："+"正在打开");
            }else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            	VedioLiveDebugLog.write("蓝牙开关状态更改："+"正在关闭");
            }
		}else if (ACTION_TO_CONNECT.equals(action)) {
			VedioLiveDebugLog.write("链接蓝牙设备");
			// A live button means a device is already connected, so the request is dropped.
			if (mBleButton != null) {
				return;
			}
			// Clearing forcestop re-enables automatic reconnect for this device after an earlier
			// manual stop.
			forcestop = false;
			String address = intent.getStringExtra("address");
			VedioLiveDebugLog.write("链接蓝牙设备 1");
			getBleWrapper(context).connect(address);
		}else if (ACTION_TO_DISCONNECT.equals(action)) {
			VedioLiveDebugLog.write("断连蓝牙设备");
			disconnect();
		}else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			VedioLiveDebugLog.write("链接状态更改："+state);
			if (state == BluetoothAdapter.STATE_CONNECTED) {
				VedioLiveDebugLog.write("链接状态更改："+"已链接");
			}else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
				VedioLiveDebugLog.write("链接状态更改："+"已断开链接");
			}else if (state == BluetoothAdapter.STATE_CONNECTING) {
				VedioLiveDebugLog.write("链接状态更改："+"正在链接");
			}
		}else if (Intent.ACTION_SHUTDOWN.equals(action)) {
			VedioLiveDebugLog.write("关机");
			disconnect();
		}else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
			System.out.println("设备断开。。。。");
		}
	}

	private void onBleClosed(Context context){
		stopBleService(context);
		disconnect();
		mBleButton = null;
	}
	private void disconnect(){
		if (mBleWrapper != null) {
    		mBleWrapper.diconnect();
    		mBleWrapper.close();
		}
	}
	/**
	 * This is the user-initiated disconnect. forcestop is set before disconnecting so that
	 * uiDeviceDisconnected skips the reconnect.
	 */
	public static void forchDisconnect(){
		if (mBleWrapper != null) {
			forcestop = true;
			mBleWrapper.diconnect();
    		mBleWrapper.close();
		}
	}
	/**
	 * BleService is told to stop by starting it with stop=true rather than stopping it directly,
	 * and the saved reconnect intent is forgotten.
	 */
	private void stopBleService(Context context){
		if (serviceIsStarted()) {
			VedioLiveDebugLog.write("停止 BleService");
			Intent intent = new Intent(context, BleService.class);
			intent.putExtra("stop", true);
			ServiceCompat.startForegroundService(context, intent);
			bleServiceIntent = null;
		}
	}
	private boolean serviceIsStarted(){
		return true;
	}
	/**
	 * The wrapper is built and initialized once. Later calls reuse the same static instance,
	 * including calls made from inside its own callbacks.
	 */
	private BleWrapper getBleWrapper(final Context context) {
		if (mBleWrapper == null) {
			mBleWrapper = new BleWrapper(context, new BleWrapperUiCallbacks.Null() {
				
				@Override
				public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
					forcestop = false;
					
					VedioLiveDebugLog.write("设备已经链成功");
					// The connected address and name are saved to system settings before the
					// connection is announced. The reconnect service is then stopped because it is
					// no longer needed.
					mBleButton = new BleButton(device, mHandler);
					
					Settings.System.putString(context.getContentResolver(),
							KEY_BLE_CONNECTED_ADDRESS, device.getAddress());
					Settings.System.putString(context.getContentResolver(),
							KEY_BLE_CONNECTED_NAME,device.getName());
					
					notifyConnected(device);
					stopBleService(context);
				}
				
				private void notifyConnected(BluetoothDevice device){
					
					IntentUtils.bluetoothAction(context, ACTION_HAS_CONNECTED, device);
				}
				
				@Override
				public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
					
					VedioLiveDebugLog.write("设备已经断开");
					
					mBleButton = null;
					
					VedioLiveDebugLog.write("设备已经断开 1 device:"+device );
					try {
						notifyDisconnected(device);
						
						// Decides what follows a disconnect. A cast-off device is reported and not
						// reconnected. Any other device gets BleService started with connect=true
						// and its address, provided Bluetooth is on and the stop was not manual.
						if (deviceCastOff.contains(device.getAddress())) {
							VedioLiveDebugLog.write("停止设备重连，已抛弃："+device.getAddress());
							notifyDeviceCastoff(device);
						}else {
							if (getBleWrapper(context).isBtEnabled() && !forcestop) {
								forcestop = false;
								//重连
								VedioLiveDebugLog.write("开始重连 BleService服务");
								bleServiceIntent = new Intent(context,BleService.class);
								bleServiceIntent.putExtra("connect", true);
								bleServiceIntent.putExtra("address", device.getAddress());
								ServiceCompat.startForegroundService(context, bleServiceIntent);
							}else {
								VedioLiveDebugLog.write("蓝牙没打开，开始重连 BleService服务失效");
							}
						}
					} catch (Exception e) {
						VedioLiveDebugLog.write("设备已经断开 e:"+e.getMessage());
					}
				}
				
				@Override
				public void uiDeviceCastOff(BluetoothGatt btGatt,BluetoothDevice device){
					// The address is recorded before disconnecting, so the disconnect callback
					// finds it in the set and does not reconnect.
					deviceCastOff.add(device.getAddress());
					
					//断开
					disconnect();
				}
				
				private void notifyDisconnected(BluetoothDevice device){
					
					IntentUtils.bluetoothAction(context, ACTION_HAS_DISCONNECT, device);
				}
				private void notifyDeviceCastoff(BluetoothDevice device){
					IntentUtils.bluetoothAction(context, ACTION_DEVICECASTOFF, device);
				}
				
				@Override
				public void uiAvailableServices(final BluetoothGatt gatt,
						final BluetoothDevice device, List<BluetoothGattService> services) {
					// Reuses the button from uiDeviceConnected or creates one. If the GATT lacks
					// the button's service, the button is dropped and nothing is written.
					if (mBleButton == null) {
						mBleButton = new BleButton(device, mHandler);
					}
					if (!mBleButton.hasService(gatt)) {
						mBleButton = null;
					}
					
					if (mBleButton == null) {
						return;
					}
					
					// The settings write runs on the single-thread pool. A successful write then
					// leads to readSettings in uiSuccessfulWrite.
					final BleButton button = mBleButton;
					pool.execute(new Runnable() {
						@Override
						public void run() {
							button.writeSettings(gatt,10, 32768, 32768, 32768, 32768);
						}
					});
				}
				
				@Override
				public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device,
						BluetoothGattService service,BluetoothGattCharacteristic ch,
						String description) {
					if (mBleButton != null) {
						mBleButton.readSettings(gatt);
					}
				}
				
				@Override
				public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device,
						BluetoothGattService service, BluetoothGattCharacteristic ch) {
					try {
						
						int propType = ch.getProperties();
						Log.d("lrs", "data==="+ propType +"-------- " + ch.getValue() +"-------" + ch);
						
						int format = -1;
						// Bit 0x01 of the characteristic properties sets how the value is read:
						// 16-bit unsigned when set, 8-bit unsigned otherwise, always from offset
						// 0.
						if ((propType & 0x01) != 0) {
							format = BluetoothGattCharacteristic.FORMAT_UINT16;
							Log.d("lrs", "format11111111===" + format);
						} else {
							format = BluetoothGattCharacteristic.FORMAT_UINT8;
							Log.d("lrs", "format2222222===" + format);
						}
						int mtuValue = ch.getIntValue(format, 0);
						String hexString = Integer.toHexString(
								mtuValue);
						Log.d("lrs", "intValue===" + mtuValue+ "    hexString===" + hexString);
						
						// Only a value whose hex text is exactly 55 sends push-to-talk down, and
						// every other value sends up. For example, 0x55 gives down, while 0x155
						// gives up even though its text contains 55.
						if(hexString.equals("55")){
							IntentUtils.pttDown(context);
						}else{
							IntentUtils.pttUp(context);
						}
						
						// The raw value also goes to the button, but only while one exists.
						if (mBleButton != null) {
							mBleButton.process(device,mtuValue);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void uiStartConnection(BluetoothGatt gatt, BluetoothDevice device) {
					notifyStartConnection(device);
				}
				
				private void notifyStartConnection(BluetoothDevice device){
					IntentUtils.startConnection(context, device);
				}
			});
			mBleWrapper.initialize();
		}
		return mBleWrapper;
	}

}
