/*
 * Gives this package its own GroupListSelectActivity subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.broadcast.GroupListSelectActivity;

public class ZhifaDuijiangGroupListSelectActivity extends GroupListSelectActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
