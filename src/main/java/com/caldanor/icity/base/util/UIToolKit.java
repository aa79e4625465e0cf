package com.caldanor.icity.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldanor.icity.base.app.BaseApplication;

/**
 * 界面提示
 */
public class UIToolKit {

    private static final UIToolKit INSTANCE = new UIToolKit();

    public static UIToolKit getInstance() {
        return INSTANCE;
    }

    private Toast mToast;

    /** Shows msg, replacing this helper's previous toast. */
    protected void toast(Context context, CharSequence msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Context ctx = context != null ? context.getApplicationContext() : BaseApplication.getInstance();
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(ctx, msg, duration);
        mToast.show();
    }

    public void showToast(Context context, CharSequence msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    public void showToast(Context context, CharSequence msg, long durationMs) {
        toast(context, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void showToastShort(Context context, CharSequence msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 积分提示：isPop 为 "1" 且有积分时提示获得的积分
     */
    public void isShowIntegralToast(String mark, String isPop, Object view) {
        if (!"1".equals(isPop) || TextUtils.isEmpty(mark) || "0".equals(mark)) {
            return;
        }
        Context context = view instanceof Context ? (Context) view : BaseApplication.getInstance();
        showToastShort(context, "+" + mark + " 积分");
    }
}
