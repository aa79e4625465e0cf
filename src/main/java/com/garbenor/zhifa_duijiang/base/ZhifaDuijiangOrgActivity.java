/*
 * Gives this package its own OrgActivity subclass; onCreate just forwards to the parent unchanged.
 */
package com.garbenor.zhifa_duijiang.base;

import android.os.Bundle;

import com.garbenor.waiqing.addressbooks.OrgActivity;

public class ZhifaDuijiangOrgActivity extends OrgActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
