/*
 * Shows a button that toggles the stored isOld flag through a confirmation popup. The constructor
 * reads the flag once to label the button. Each tap re-reads it and builds a new popup whose texts
 * match the current state. The shared noBottomClick listener then either flips the flag and
 * relabels the button, or just dismisses the popup.
 */
package com.caldanor.icity.older.module;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.view.ElderHomeFragment;

/**
 * 首页弹窗模块
 */
public class BottmoBgModule extends BaseModule {

    TextView tvButton;

    public BottmoBgModule(ElderHomeFragment homeFragment) {
        super(homeFragment);

        // A missing key reads as false, so the first run shows the open-mode label.
        boolean isOld = SpHelper.getInstance().readBooleanPreferences("isOld", false);

        tvButton = rootView.findViewById(R.id.tv_button);
        if (isOld) {
            tvButton.setText("关闭长者模式");
        } else {
            tvButton.setText("开启长者模式");
        }
        rootView.findViewById(R.id.tv_button).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag is re-read on every tap instead of using the constructor value, because
                // the confirm handler changes it after construction.
                boolean isOld = SpHelper.getInstance().readBooleanPreferences("isOld", false);
                showConfirm(isOld);
            }
        });


    }

    /**
     * Holds only the latest popup. Each showConfirm call replaces it, so dismiss acts on the
     * newest one.
     */
    PopupWindow deleteConfrimPopupWindow;

    private void showConfirm(boolean isOld) {
        View v = LayoutInflater.from(context).inflate(R.layout.older_layout_confirm, null, false);
        TextView ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(noBottomClick);
        TextView title = v.findViewById(R.id.title);
        TextView desc = v.findViewById(R.id.desc);
        if (isOld) {
            title.setText("关闭长者模式");
            ok.setText("立即关闭");
            desc.setText("确认要关闭长者模式吗？关闭后后每次启动安e达APP时不再自动进入长者专版");
        } else {
            title.setText("开启长者模式");
            desc.setText("立即启动长者模式，开启后每次启动安e达APP时会自动进入长者专版");
            ok.setText("立即开启");
        }
        v.findViewById(R.id.cancel).setOnClickListener(noBottomClick);

        // The window is MATCH_PARENT both ways and shown centred on the content view, so the
        // background drawable covers the whole page behind the dialog.
        deleteConfrimPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x4d000000);
        deleteConfrimPopupWindow.setBackgroundDrawable(dw);
        deleteConfrimPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deleteConfrimPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        deleteConfrimPopupWindow.setFocusable(false);
        deleteConfrimPopupWindow.setTouchable(true);
        deleteConfrimPopupWindow.setOutsideTouchable(true);
        deleteConfrimPopupWindow.showAtLocation(homeFragment.getContentView(), Gravity.CENTER, 0, 0);


    }


    /**
     * Shared by ok and cancel, which are told apart by view id. Ok writes the inverse of the
     * stored flag and labels the button from the old value: for example, isOld false is stored as
     * true and the button then shows the close-mode label.
     */
    NoDoubleClickListener noBottomClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.ok) {
                    boolean isOld = SpHelper.getInstance().readBooleanPreferences("isOld", false);
                    SpHelper.getInstance().writeToPreferences("isOld", !isOld);
                    if (isOld == false) {
                        tvButton.setText("关闭长者模式");
                    } else {
                        tvButton.setText("开启长者模式");
                    }
                    // The null check covers a click that arrives before any popup has been built.
                    if (deleteConfrimPopupWindow != null) {
                        deleteConfrimPopupWindow.dismiss();
                    }
                } else if (id == R.id.cancel) {
                    if (deleteConfrimPopupWindow != null) {
                        deleteConfrimPopupWindow.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.older_layout_bottom_bg;
    }

}
