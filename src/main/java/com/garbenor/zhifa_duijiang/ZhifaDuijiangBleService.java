/*
 * Gives this package its own BleService subclass; onCreate just forwards to the parent service
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import com.garbenor.duijiang.ble.BleService;

public class ZhifaDuijiangBleService extends BleService{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
