/*
 * Shows toast messages while keeping at most one of them alive. Each new toast joins a shared
 * static list, and once that list holds two, the older toast is cancelled and removed before the
 * new one is shown. showSingleInstance adds a three-second throttle on top of showShort.
 */
package com.dorvador.ofdview.tools;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：用于创建吐司消息提醒
 */
public class ToastUtil {

    private static List<Toast> toastList = new ArrayList<>();

    public static void showShort(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toastList.add(toast);
        if (toastList.size() > 1) {
            toastList.get(0).cancel();
            toastList.remove(0);
        }
        toast.show();
    }

    public static void showLong(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toastList.add(toast);
        if (toastList.size() > 1) {
            toastList.get(0).cancel();
            toastList.remove(0);
        }
        toast.show();
    }

    private static long showTime = 0;

    public static void showSingleInstance(Context context, String message) {
        long currentTime = System.currentTimeMillis();
        // Calls arriving within 3000 ms of the last shown toast are dropped silently. showTime
        // starts at 0, so the first call always shows.
        if (currentTime - showTime < 3000){
            return;
        }
        showShort(context, message);
        showTime = System.currentTimeMillis();
    }
}
