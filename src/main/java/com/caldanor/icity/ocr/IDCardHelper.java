package com.caldanor.icity.ocr;

import android.app.Activity;

import com.caldanor.icity.base.util.LogProxy;

/**
 * 身份证 OCR 扫描入口。识别引擎（厂商 SDK 与其原生库）不在本工程内：
 * startScan 只记录请求，不打开扫描界面，也不回传结果。
 */
public class IDCardHelper {
    private static final String TAG = "IDCardHelper";
    private static IDCardHelper sHelper;

    public static synchronized IDCardHelper getIDCardHelper() {
        if (sHelper == null) {
            sHelper = new IDCardHelper();
        }
        return sHelper;
    }

    /**
     * @param isVertical 竖屏扫描
     * @param isFront    true 人像面，false 国徽面
     */
    public void startScan(Activity activity, boolean isVertical, boolean isFront) {
        LogProxy.w(TAG, "startScan: no ID-card OCR engine in this build (front=" + isFront + ")");
    }
}
