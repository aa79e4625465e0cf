/*
 * A confirm/cancel popup that dims the host activity's window while it exists. Either button
 * restores full opacity, dismisses the popup and then reports the choice through the OnClick
 * callback.
 */
package com.caldanor.icity.web.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.web.R;

public class AiRemindPopup extends BasePopupWindow {
    private Activity activity;
    private Boolean isStart = false;

    /**
     * The activity must be stored before backgroundAlpha runs, because that call reads its window.
     * Dimming to 0.4 happens at construction, not when the popup is shown.
     */
    public AiRemindPopup(View contentView, int width, int height, Activity activity, OnClick onClick) {
        super(contentView, width, height);
        this.activity = activity;
        backgroundAlpha(0.4f);
        Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
        Button btn_ok = contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener((View v) -> {
            onDismiss();
            onClick.onStart();
        });
        btn_cancel.setOnClickListener((View v) -> {
            onDismiss();
            onClick.onCancel();
        });

    }


    public void onDismiss() {
        backgroundAlpha(1f);
        dismiss();
    }

    /**
     * 设置背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface OnClick {
        void onStart();

        void onCancel();
    }


}
