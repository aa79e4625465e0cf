/*
 * Gives this package its own ScheduleRecordActivity subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.nearby.ScheduleRecordActivity;

public class ZhifaDuijiangScheduleRecordActivity extends ScheduleRecordActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
