/*
 * Shows a short toast and cancels the previous one, so only the latest stays on screen.
 */
package com.caldanor.icity.odf.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 按要求设置的Toast
 */
public class ToastUtil {
    private static List<Toast> toastList = new ArrayList<>();

    /**
     * 自定义的 Toast 最多显示一个
     *
     * @param text
     */
    public static void customShow(Context mContext, String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toastList.add(toast);
        int maxSize = 1;
        // After the add, the list holds two toasts, so the older one is cancelled and removed,
        // leaving only the new one.
        if (toastList.size() > maxSize) {
            toastList.get(0).cancel();
            toastList.remove(0);
        }
        toast.show();
    }
}
