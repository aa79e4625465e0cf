/*
 * Launches a WeChat payment from a JSON string, or shows an error on the hosting cashier screen.
 * The constructor creates and registers the SDK API object. launchSDK first checks that the client
 * is installed. It then either sends a PayReq built from the JSON fields or, when there is no
 * prepayId, turns the errCode into a message. Messages appear only when the activity is a
 * CashierActivity.
 */
package com.talvotro.comp_pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talvotro.comp_pay.view.CashierActivity;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.pay.IPayAction;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay implements IPayAction {

    private String TAG = "WeChatPay";
    private String info;
    private Activity context;
    private IWXAPI mApi;

    public WeChatPay(Activity activity,String info) {
        context = activity;
        this.info = info;
        mApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mApi.registerApp("YOUR_WECHAT_APP_ID");
    }


    @Override
    public void launchSDK() {
        if (!mApi.isWXAppInstalled()) {
            if (context instanceof CashierActivity) {
                ((CashierActivity)context).showMessage("请安装微信客户端");
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(info);
            // A JSON without "prepayId" is treated as an error reply. NOTENOUGH, ORDERPAID and
            // ORDERCLOSED show the server's errCodeDes text; any other errCode shows the common
            // error string from resources.
            if (!json.has("prepayId")) {

                // getString throws JSONException when errCode is missing, which lands in the catch
                // and shows the launch-failure message instead.
                String error = json.getString("errCode");
                String string = "";
                switch (error) {
                    case "NOTENOUGH" :
                        string = json.getString("errCodeDes");
                        break;
                    case "ORDERPAID" :
                        string = json.getString("errCodeDes");
                        break;
                    case "ORDERCLOSED" :
                        string = json.getString("errCodeDes");
                        break;
                    default :
                        string = ResourcesUtil.getString(context, R.string.error_tip_common);
                        break;
                }
                if (context instanceof CashierActivity) {
                    ((CashierActivity)context).showMessage(string);
                }
            } else {
                // Every field is read with getString, so a single missing key aborts before
                // sendReq and shows the launch-failure message. sendReq's boolean result is only
                // logged.
                PayReq request = new PayReq();
                request.appId = json.getString("appid");
                request.partnerId = json.getString("partnerId");
                request.prepayId = json.getString("prepayId");
                request.nonceStr = json.getString("noncestr");
                request.timeStamp = json.getString("timestamp");
                request.packageValue = json.getString("package");
                request.sign = json.getString("sign");
                Log.d(TAG, "launchSDK: " + mApi.sendReq(request));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (context instanceof CashierActivity) {
                ((CashierActivity)context).showMessage("调起微信支付失败！");
            }
        }
    }

    /**
     * Returns true when any installed package name, lowercased in the English locale, equals the
     * fixed package name. Returns false when none does or the list is null.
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
}
