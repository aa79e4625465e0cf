/*
 * Runs the cashier screen's network calls and turns each JSON reply into a call on
 * CashierActivity. Each public method shows the view's progress dialog and posts an order-number
 * form to a payment endpoint on the RxJava io scheduler. It then handles the reply on the Android
 * main thread, so every view call below runs on the UI thread. The only shared state is the view
 * reference, and every success and error callback hides the progress dialog before acting. A reply
 * counts as a success only when its top-level "code" is "0000"; any other code or missing data
 * ends in a toast or a pay-exception signal.
 */
package com.talvotro.comp_pay.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.talvotro.comp_pay.contract.CashierContract;
import com.talvotro.comp_pay.view.CashierActivity;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashierPresenter implements CashierContract.Presenter {

    /**
     * The constructor casts the contract view to CashierActivity, so passing any other View
     * implementation throws ClassCastException when the presenter is built.
     */
    private CashierActivity mView;

    public CashierPresenter(CashierContract.View view){
        this.mView = (CashierActivity)view;
    }

    /**
     * Left empty: the Rx subscriptions below are not stored, so there is nothing here to attach or
     * dispose.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Asks the server which channels the order supports and reduces the reply to three booleans
     * for showSupportPay.
     */
    @Override
    public void getSupportPayType(String orderNum) {

        mView.showProgressDialog();

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String ,String > paramMaps = new ArrayMap<>();
        paramMaps.put("orderNumber",orderNum);
        builder.isHaveHeader(true).url("https://pay.example:8443/icitypay/dzPay/queryPayChannel").post().params(paramMaps);
        builder.execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        mView.hideProgressDialog();

                        JSONObject jsonObj = new JSONObject(result);

                        String code = jsonObj.optString("code");
                        // optString returns "" for a missing code, so a reply without one takes
                        // the else branch and shows the fallback toast.
                        if( TextUtils.equals("0000",code) ){

                            JSONObject arrayObj;
                            JSONArray arrayObjs = jsonObj.optJSONArray("data");

                            // No branch in the loop sets hasUnion, so the union option is always
                            // reported as false.
                            boolean hasAli = false,hasWechat = false,hasUnion = false;
                            if(arrayObjs != null){
                                // payWay is matched exactly; unknown values are skipped and
                                // repeated ones set the same flag again. Example: data
                                // [{payWay:WX_APP},{payWay:OTHER}] gives (false, true, false).
                                for (int i = 0; i < arrayObjs.length(); i++){
                                    arrayObj = arrayObjs.optJSONObject(i);
                                    String payWay = arrayObj.optString("payWay");

                                    if( TextUtils.equals(payWay,"ALI_APP") ){
                                        hasAli = true;
                                    }else if( TextUtils.equals(payWay,"WX_APP") ){
                                        hasWechat = true;
                                    }
                                }
                            }

                            // A missing data array shows the toast. An empty array still calls
                            // showSupportPay with every flag false, which hides all three channel
                            // rows.
                            if(arrayObjs != null){
                                mView.showSupportPay(hasAli,hasWechat,hasUnion);
                            }else{
                                mView.showMessage("人气太旺了，请稍后重试！");
                            }

                        }else{
                            mView.showMessage("人气太旺了，请稍后重试！");
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        mView.hideProgressDialog();

                        mView.showMessage(throwable.getMessage());

                    }
                });

    }


    /** 统一下单签名用的商户密钥 */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Requests a unified order for the chosen channel and passes the returned payData string to
     * the view's launchSDK.
     */
    @Override
    public void getOrderWithSign(String orderNum, int payType) {

        mView.showProgressDialog();

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String ,String > paramMaps = new ArrayMap<>();

        paramMaps.put("orderNumber",orderNum);
        String channelStr = "";
        // payType 1 maps to ALI_APP and 2 to WX_APP. Any other value, such as 3 from the union
        // row, leaves payWay empty, and the empty value is both signed and sent.
        if(payType == 1){
            channelStr = "ALI_APP";
        }else if(payType == 2){
            channelStr = "WX_APP";
        }
        // The signed string lists fields in a fixed order: orderNumber, then payWay, then the key.
        // For example, order A1 with payType 2 hashes "orderNumber=A1&payWay=WX_APP&key=" followed
        // by SIGN_KEY. Changing the order or spelling of these fields changes the digest. The key
        // itself is not put in the request.
        String key = "orderNumber="+orderNum+"&payWay="+channelStr+"&key="+SIGN_KEY;
        String sign = EncryptUtil.md5(key);
        // ip is sent empty and is not part of the signed string.
        paramMaps.put("ip","");
        String signRes = sign;
        // The MD5 digest is upper-cased before it is added as the sign parameter.
        paramMaps.put("sign",signRes.toUpperCase());
        paramMaps.put("payWay",channelStr);

        builder.isHaveHeader(true).url("https://pay.example:8443/icitypay/dzPay/unifiedOrder").post().params(paramMaps);
        builder.execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        mView.hideProgressDialog();

                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if( TextUtils.equals("0000",code) ){

                            JSONObject dataObj = jsonObject.optJSONObject("data");

                            // A missing data object and an empty payData end in the same toast;
                            // launchSDK runs only with a non-empty payData.
                            if(dataObj != null){
                                String payData = dataObj.optString("payData");
                                if(!TextUtils.isEmpty(payData)){
                                    mView.launchSDK(payData);
                                }else{
                                    mView.showMessage("人气太旺了，请稍后重试！");
                                }
                            }else{
                                mView.showMessage("人气太旺了，请稍后重试！");
                            }

                        }else{
                            // On a failure code the server's own message is preferred; the
                            // fallback toast is used only when that message is absent or empty.
                            String message = jsonObject.optString("message");
                            if(TextUtils.isEmpty(message)){
                                mView.showMessage("人气太旺了，请稍后重试！");
                            }else{
                                mView.showMessage( jsonObject.optString("message") );
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        mView.hideProgressDialog();

                        mView.showMessage(throwable.getMessage());

                    }
                });
    }

    /**
     * Confirms the final payment state with the server. payType is accepted but not sent.
     */
    @Override
    public void getPayStatus(String orderNum, int payType) {

        mView.showProgressDialog();

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String ,String > paramMaps = new ArrayMap<>();

        paramMaps.put("orderNumber",orderNum);

        builder.isHaveHeader(true).url("https://pay.example:8443/icitypay/dzPay/queryPayResult").post().params(paramMaps);
        builder.execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        mView.hideProgressDialog();

                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if(TextUtils.equals("0000",code)){

                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String status = dataObj.optString("state");
                            String endTime = dataObj.optString("successTime");

                            // Only state "2" counts as paid, and its successTime goes to
                            // showPaySuccess. Any other state, a code other than "0000" or a
                            // request error reports an exception, which makes the activity return
                            // result "0".
                            if(TextUtils.equals(status,"2")){
                                mView.showPaySuccess(endTime);
                            }else{
                                //支付失败，中途取消
                                mView.showPayException();
                            }

                        }else{
                            mView.showPayException();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        mView.hideProgressDialog();

                        mView.showPayException();
                    }
                });
    }

    /**
     * Closes the order on the server and sends payType as the payFrom string; for example, 2
     * becomes "2".
     */
    @Override
    public void cancelPayOrder(String orderNum, int payType) {

        mView.showProgressDialog();

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String ,String > paramMaps = new ArrayMap<>();

        paramMaps.put("orderNumber",orderNum);
        paramMaps.put("payFrom",String.valueOf(payType));

        builder.isHaveHeader(true).url("https://pay.example:8443/icitypay/iCityPay/closePay").post().params(paramMaps);
        builder.execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        mView.hideProgressDialog();

                        // The reply body is not read. Success and error both call
                        // showPayDialog(0), which returns result "1" to the caller and finishes
                        // the screen.
                        mView.showPayDialog(0);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        mView.hideProgressDialog();

                        mView.showPayDialog(0);
                    }
                });
    }
}
