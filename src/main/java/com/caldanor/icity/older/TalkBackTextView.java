/*
 * TextView that exposes its click action to accessibility services with the label "play video" and
 * otherwise behaves as a plain TextView.
 */
package com.caldanor.icity.older;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

public class TalkBackTextView extends TextView {
    public TalkBackTextView(Context context) {
        super(context);
    }

    public TalkBackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkBackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Calling super first keeps the standard node data. The added ACTION_CLICK entry then
        // gives screen readers a custom description to speak for the click.
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, "play video"));
    }
}
