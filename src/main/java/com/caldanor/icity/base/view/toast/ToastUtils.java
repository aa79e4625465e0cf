package com.caldanor.icity.base.view.toast;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * 短提示
 */
public class ToastUtils {

    public static void show(String msg) {
        UIToolKit.getInstance().showToastShort(BaseApplication.getInstance(), msg);
    }
}
