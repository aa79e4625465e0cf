/*
 * Stand-in for saiwu-bigkoo Android-AlertView (not served on Maven Central): an alert with a
 * title, a message, a cancel button, a destructive list and other buttons; position -1 is cancel,
 * then the destructive items, then the others, in order.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    public static final int CANCELPOSITION = -1;

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        final List<String> items = new ArrayList<>();
        if (destructive != null) for (String s : destructive) items.add(s);
        if (others != null) for (String s : others) items.add(s);
        builder = new AlertDialog.Builder(context).setTitle(title);
        if (msg != null && items.isEmpty()) builder.setMessage(msg);
        builder.setItems(items.toArray(new String[0]), (d, which) -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, which);
        });
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, CANCELPOSITION);
            });
        }
    }

    public void show() {
        if (dialog == null) dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
