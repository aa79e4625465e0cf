/*
 * Gives this package its own Activity_DuijiangRecordDetail subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.Activity_DuijiangRecordDetail;

public class ZhifaDuijiangRecordDetailActivity extends Activity_DuijiangRecordDetail{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
