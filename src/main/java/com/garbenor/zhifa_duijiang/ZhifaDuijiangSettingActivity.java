/*
 * Gives this package its own Activity_Set subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.Activity_Set;

public class ZhifaDuijiangSettingActivity extends Activity_Set {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
