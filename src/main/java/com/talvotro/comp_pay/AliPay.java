/*
 * Runs an Alipay order through the SDK's PayTask off the main thread and turns the returned status
 * into a numeric code for the hosting cashier screen. launchSDK wraps the order string in an
 * Observable, calls payV2 on a new thread and wraps the result map in PayResult. Back on the main
 * thread it maps resultStatus to a code from 0 to 3 and calls CashierActivity.actionByPayStatus.
 * Results are delivered only when the activity passed in is a CashierActivity; errors are only
 * printed.
 */
package com.talvotro.comp_pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.talvotro.comp_pay.view.CashierActivity;
import com.caldanor.icity.ib.pay.IPayAction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AliPay implements IPayAction {

    private static final String TAG = "AliPay";
    private String info;
    private Activity context;
    /**
     * Created in the constructor from the activity and reused on each launch.
     */
    private PayTask mPayTask;

    public AliPay(Activity activity,String info) {
        if (mPayTask == null)
            mPayTask = new PayTask(activity);
        context = activity;
        this.info = info;
    }

    @Override
    public void launchSDK() {


        Observable.just(info)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<String, PayResult>() {
                    @Override
                    public PayResult apply(String s) throws Exception {
                        if (mPayTask == null)
                            mPayTask = new PayTask(context);
                        // payV2 blocks until the payment flow returns, so it runs on
                        // Schedulers.newThread rather than the main thread. Its map of result
                        // fields is what PayResult reads.
                        Map<String,String> orderInfo = mPayTask.payV2(s,true);
                        return new PayResult(orderInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayResult>() {
                    @Override
                    public void accept(PayResult payResult) throws Exception {
                        Log.d(TAG, "accept: " + payResult.toString());
                        actionByStatus(payResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });



    }

    /**
     * Scans every installed package and returns true when one name, lowercased in the English
     * locale, equals the fixed package name. Returns false when none matches or the list is null.
     */
    private boolean isInstallApp(Context context) {
        //检查是否安装微信客户端
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(pn.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps status strings to codes for the activity: "9000" gives 0, "6001" gives 1, "8000" or
     * "6004" gives 2, and anything else, including null, gives 3. For example, a result of "6004"
     * calls actionByPayStatus(2).
     */
    private void actionByStatus(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            if (context instanceof CashierActivity)
                ((CashierActivity)context).actionByPayStatus(0);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            if (context instanceof CashierActivity)
                ((CashierActivity)context).actionByPayStatus(1);
        } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
            // 正在处理中，支付结果未知(有可能已经支付成功)，请不要依赖客户端的异步通知结果
            if (context instanceof CashierActivity)
                ((CashierActivity)context).actionByPayStatus(2);
        } else {
            // 其他值就可以判断为支付失败
            if (context instanceof CashierActivity)
                ((CashierActivity)context).actionByPayStatus(3);
        }
    }

}
