/*
 * Gives this package its own Activity_BleList subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.ble.Activity_BleList;

public class ZhifaDuijiangBleListActivity extends Activity_BleList{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
