/*
 * Static helpers that build modal dialogs: an indeterminate progress dialog with a title, a yes/no
 * or confirm-only query dialog that reports the choice through the nested OnClickListener, and a
 * spinner wait dialog that the caller must show itself. Every dialog is made non-cancelable, so it
 * closes only through a button or when the caller dismisses it.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.Base;

public class DialogHelper extends DialogFragment implements Base{
    private static AsyncTask<?, ?, ?> mAsync = null;
    private static final String VER = "ver";

    /**
     * Receives true for the positive button and false for the negative one; with confirmOnly set,
     * only true can arrive.
     */
    public interface OnClickListener {
        void onClick(boolean yes);
    }

    public static ProgressDialog showProgress(Context context, int title) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static AlertDialog showQuery(Context context, String title, String msg, boolean confirmOnly, final OnClickListener listener) {
        // The builder is themed from the caller's context with the WhiteQueryDialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.WhiteQueryDialog)).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The listener runs from a Runnable handed to HP.postDelayedOnMain with zero
                    // delay instead of inside the button callback; a null listener just lets the
                    // button close the dialog.
                    HP.postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClick(true);
                        }
                    }, 0);
                }
            }
        });

        if (!confirmOnly) {
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        HP.postDelayedOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClick(false);
                            }
                        }, 0);
                    }
                }
            });
        }
        final AlertDialog queryDialog = builder.create();
        // An activity's dialog is an ordinary window of that activity; any other context needs an
        // overlay window, whose type must be set before show() and which needs the system alert
        // window permission.
        if (!(context instanceof Activity)) {
            queryDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        queryDialog.setCancelable(false);
        queryDialog.show();
        // getButton returns the buttons only once show() has built the layout, so the colouring
        // must come after show().
        queryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        queryDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
        return queryDialog;
    }

    public static ProgressDialog showWaitDialog(Context context, String s) {
        ProgressDialog mpdialog = new ProgressDialog(context);
        mpdialog.setIndeterminate(false);
        mpdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        mpdialog.setMessage(s);
        mpdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        // Returned unshown, so the caller must call show() and later dismiss().
        return mpdialog;
    }
}
