/*
 * Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx, not served; it hands the
 * transaction to the UnionPay app). Billing stand-in: no payment ever happens. startPay answers the
 * calling activity at once with pay_result "fail" (UnionPay's result extra), so the order stays unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (context instanceof Activity) {
            Intent data = new Intent();
            data.putExtra("pay_result", "fail");
            data.putExtra("tn", tn);
            try {
                java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(context, REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (Exception ignored) {
                // the caller keeps waiting; the order is unpaid either way
            }
        }
        return -1;
    }
}
