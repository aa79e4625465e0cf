package com.caldanor.icity.ib;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * 应用内提示，后一条替换前一条
 */
public class IcityToast extends UIToolKit {
    private static final IcityToast INSTANCE = new IcityToast();

    public static IcityToast getInstance() {
        return INSTANCE;
    }

    /**
     * 标题加一段带样式的文字，例如分享后获得的积分
     */
    public void makeOneShotToast(CharSequence title, CharSequence extra) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (title != null) sb.append(title);
        if (extra != null) sb.append(' ').append(extra);
        toast(BaseApplication.getInstance(), sb, Toast.LENGTH_SHORT);
    }
}
