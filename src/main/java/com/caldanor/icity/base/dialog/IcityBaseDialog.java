package com.caldanor.icity.base.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 应用内对话框：宿主已关闭时不再显示或关闭，避免窗口泄漏
 */
public class IcityBaseDialog extends Dialog {

    public IcityBaseDialog(Context context) {
        super(context);
    }

    public IcityBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (getContext() instanceof android.app.Activity && ((android.app.Activity) getContext()).isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
