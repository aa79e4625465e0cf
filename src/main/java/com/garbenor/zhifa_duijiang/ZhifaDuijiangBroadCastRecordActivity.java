/*
 * Gives this package its own Activity_BroadCastRecord subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.broadcast.Activity_BroadCastRecord;

public class ZhifaDuijiangBroadCastRecordActivity extends Activity_BroadCastRecord{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
