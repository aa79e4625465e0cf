package com.caldanor.icity.ib;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldanor.icity.base.app.BaseApplication;

/**
 * 应用内提示，后一条替换前一条
 */
public class IcityToast {
    private static final IcityToast INSTANCE = new IcityToast();
    private Toast mToast;

    public static IcityToast getInstance() {
        return INSTANCE;
    }

    private void show(Context context, CharSequence msg, int duration) {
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
        show(context, msg, Toast.LENGTH_LONG);
    }

    public void showToastShort(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 标题加一段带样式的文字，例如分享后获得的积分
     */
    public void makeOneShotToast(CharSequence title, CharSequence extra) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (title != null) sb.append(title);
        if (extra != null) sb.append(' ').append(extra);
        show(BaseApplication.getInstance(), sb, Toast.LENGTH_SHORT);
    }
}
