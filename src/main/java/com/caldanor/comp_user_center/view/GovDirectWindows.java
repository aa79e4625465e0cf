/*
 * Builds a full-screen confirmation popup whose message depends on whether the direct-open option
 * is currently enabled. The constructor inflates the layout and wires both buttons once; show()
 * stores the confirm callback and then displays the window, so the OK button only works after
 * show() has supplied a callback.
 */
package com.caldanor.comp_user_center.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;

public class GovDirectWindows extends BasePopupWindow {

    private TextView content;
    private TextView btnCancel;
    private View mView;
    private Activity context;
    private TextView btnOk;
    private View parentView;
    /**
     * Replaced on every show() call, so the most recent caller's callback is the one OK invokes.
     */
    private View.OnClickListener okClick;

    public GovDirectWindows(Activity context, View parentView, boolean enabled) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.user_center_layout_popup_gov_direct, null);
        initView(context, enabled);
    }

    private void initView(Activity context, boolean enabled) {
        content = mView.findViewById(R.id.content);
        if (enabled) {
            content.setText("关闭一键直达？");
        } else {
            content.setText("开启一键直达后，启动App时将默认打开该应用");
        }
        btnCancel = mView.findViewById(R.id.but_cancel);
        mView.findViewById(R.id.but_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismiss();
            }
        });
        // Dismisses first, then hands the inflated root view, not the pressed button, to the
        // callback.
        mView.findViewById(R.id.but_ok).setOnClickListener(v -> {
                dismiss();
                okClick.onClick(mView);
        });
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x4d000000));
        this.setOutsideTouchable(true);
        this.setContentView(mView);
        // -1 is match-parent for both dimensions, so the translucent background covers the whole
        // screen.
        this.setHeight(-1);
        this.setWidth(-1);
        this.setFocusable(true);
    }

    public void show(View.OnClickListener okClick) {
        this.okClick = okClick;
        // Gravity 0 with zero offsets anchors the popup at the top-left of parentView's window.
        this.showAtLocation(parentView, 0, 0, 0);
    }

}
