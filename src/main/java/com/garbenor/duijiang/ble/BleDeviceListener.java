/*
 * Callbacks through which BleButton reports raw presses and releases and the gestures derived from
 * them; gesture calls may arrive on Timer threads rather than the caller's thread.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothDevice;

interface BleDeviceListener {

    void onButtonPressed(final BluetoothDevice device);
    void onButtonReleased(final BluetoothDevice device);
    void onButtonClicked(final BluetoothDevice device);
    void onButtonDoubleClicked(final BluetoothDevice device);
    void onButtonTripleClicked(final BluetoothDevice device);
    void onButtonLongPressed(final BluetoothDevice device);
    void onButtonLongReleased(final BluetoothDevice device);
}
