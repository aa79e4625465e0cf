package com.caldanor.icity.base;

import android.view.View;

import com.caldanor.icity.base.config.BaseConfig;

/**
 * 防重复点击：两次点击间隔不足 MIN_CLICK_DELAY_TIME 时忽略后一次
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= BaseConfig.MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
