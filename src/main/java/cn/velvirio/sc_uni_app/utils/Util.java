/*
 * Text view helpers.
 */
package cn.velvirio.sc_uni_app.utils;

import android.text.TextUtils;
import android.widget.TextView;

public class Util {
    /** Makes a one-line text scroll when it does not fit. */
    public static void setTextMarquee(TextView textView) {
        if (textView == null) return;
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
    }
}
