/*
 * Gives this package its own Activity_DuijiangRecord subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.Activity_DuijiangRecord;

public class ZhifaDuijiangRecordActivity extends Activity_DuijiangRecord{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
