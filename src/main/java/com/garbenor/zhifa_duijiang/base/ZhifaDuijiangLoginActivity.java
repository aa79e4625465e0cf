/*
 * Gives this package its own LoginActivity subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang.base;

import android.os.Bundle;

import com.tencent.qcloud.suixinbo.views.LoginActivity;

public class ZhifaDuijiangLoginActivity extends LoginActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
