/*
 * Declares the events a BLE wrapper reports to its caller: scan results, the start and loss of
 * connections, GATT service and characteristic discovery, characteristic values and notifications,
 * write outcomes and RSSI readings. Most callbacks pass the BluetoothGatt and BluetoothDevice they
 * concern, so one implementation can tell devices apart. The nested Null class gives an empty body
 * for every method, so a caller can extend it and override only the events it cares about.
 * Bluetooth does this, overriding uiDeviceFound alone and reposting its work to the main-thread
 * handler before it touches its device list.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BleWrapperUiCallbacks {

    /**
     * Reports a scan hit with its signal strength and the raw advertisement record; Bluetooth uses
     * only the device's name and address from it.
     */
    public abstract void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record);

    public abstract void uiDeviceFoundAndConnected(final BluetoothDevice device);

    public abstract void uiDeviceNotFound(final BluetoothDevice device);
    
    /**
     * Carries a gatt handle as well as the device, unlike the found and not-found callbacks, which
     * pass the device only.
     */
    public abstract void uiDeviceCastOff(final BluetoothGatt gatt, final BluetoothDevice device);

    public abstract void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device);

    public abstract void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device);

    /**
     * Delivers the whole list of discovered services at once; per-service characteristic lists
     * follow through uiCharacteristicForService.
     */
    public abstract void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device,
            final List<BluetoothGattService> services);

    public abstract void uiCharacteristicForService(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars);

    public abstract void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);

    /**
     * Delivers one value in three forms, string, int and raw bytes, plus a timestamp passed as a
     * String, so an implementation can take whichever form it needs.
     */
    public abstract void uiNewValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strValue,
            final int intValue, final byte[] rawValue, final String timestamp);

    public abstract void uiGotNotification(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);

    /**
     * Write results come through this pair of callbacks, one for success and one for failure, each
     * with a free-text description rather than a status code.
     */
    public abstract void uiSuccessfulWrite(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String description);

    public abstract void uiFailedWrite(final BluetoothGatt gatt, final BluetoothDevice device,
            final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String description);

    public abstract void uiNewRssiAvailable(final BluetoothGatt gatt, final BluetoothDevice device, final int rssi);
    
    /**
     * Separates the start of a connection attempt from uiDeviceConnected, so a caller can show
     * progress before the link is up.
     */
    public abstract void uiStartConnection(final  BluetoothGatt gatt, final  BluetoothDevice device);  

    /**
     * Member classes of an interface are implicitly static, so this can be instantiated or
     * subclassed anonymously without an outer instance, as in Bluetooth.onCreate. It keeps no
     * state, and every method returns without acting.
     */
    public class Null implements BleWrapperUiCallbacks {

        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        }

        @Override
        public void uiDeviceFoundAndConnected(BluetoothDevice device) {
        }

        @Override
        public void uiDeviceNotFound(BluetoothDevice device) {
        }

        @Override
        public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        }
        @Override
        public void uiDeviceCastOff(BluetoothGatt gatt, BluetoothDevice device) {
			
		}
        
        @Override
        public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        }

        @Override
        public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                List<BluetoothGattCharacteristic> chars) {
        }

        @Override
        public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp) {
        }

        @Override
        public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic ch, String description) {
        }

        @Override
        public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic ch, String description) {
        }

        @Override
        public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
        }

		@Override
		public void uiStartConnection(BluetoothGatt gatt, BluetoothDevice device) {
			
		}
    }
}
