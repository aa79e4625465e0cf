/*
 * Talks to a payment server for the signed-in user's bank cards: it lists the bound cards, removes
 * one, and asks for a page URL used to bind a new card. Each request method builds a POST with a
 * header and runs it. It moves the response to the Android main thread, reads the JSON "code"
 * field and maps it to a numeric status or a boolean for the bound view. bindView must run before
 * responses arrive, because every callback checks the view for null and drops the result when no
 * view is set. The subscriptions these methods return are not kept.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.buscode.contract.BankCardsContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONObject;

public class BankCardsPresenter implements BankCardsContract.BankCardsPresenter {


    /**
     * The only shared state. The anonymous consumers read this field when a response arrives, not
     * when the request starts, so a reply goes to whichever view is bound at that moment.
     */
    private BankCardsContract.BankCardsView mBankCardsView;

    /**
     * May be called again to replace the view, or with null to stop results from reaching any
     * view.
     */
    public void bindView(BankCardsContract.BankCardsView bankCardsView) {
        this.mBankCardsView = bankCardsView;
    }

    /**
     * Both lifecycle hooks are empty, so no request is started or cancelled here.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void getBankcards() {
        // Sends fixed paging values, limit 30 and page 0, so this method only ever asks for that
        // first page.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("limit", String.valueOf(30));
        params.put("page", String.valueOf(0));
        // execute yields a stream of the raw response string. observeOn moves both consumers onto
        // the main thread, so view callbacks can touch the UI.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.buscode.example:8443/icitypay/unionPayCode/queryBindCards")
                .params(params)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A response that is not JSON makes this throw. RxJava 2 routes an
                        // exception thrown inside the success consumer to the error consumer
                        // below, which reports 110.
                        JSONObject result = new JSONObject(s);
                        // optString gives an empty string when "code" is absent, and that falls to
                        // the default branch.
                        String code = result.optString("code");
                        // view codes: 140 success, 110 failure, 130 login required
                        switch (code) {
                            case "0000":
                                // If "data" is missing, jsData is null and the next line throws.
                                // That also ends in the error consumer, reporting 110.
                                JSONObject jsData = result.optJSONObject("data");
                                ArrayList<BankCardBean> bankCardBeanArrayList = FastJsonUtils.getArray(jsData.optString("items"), BankCardBean.class);
                                // Any non-null list, even an empty one, is reported as 140. Only a
                                // null parse result is turned into 110.
                                if (bankCardBeanArrayList != null) {
                                    if (mBankCardsView != null) {
                                        mBankCardsView.onGetBankCards(140, bankCardBeanArrayList);
                                    }
                                } else {
                                    if (mBankCardsView != null) {
                                        mBankCardsView.onGetBankCards(110, null);
                                    }
                                }
                                break;
                            // "0003" is the only server code given its own status here. Every
                            // other code becomes 110.
                            case "0003":
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBankCards(130, null);
                                }
                                break;
                            default:
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBankCards(110, null);
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse failures are both reported as plain failure 110, with
                        // no detail passed on.
                        throwable.printStackTrace();
                        if (mBankCardsView != null) {
                            mBankCardsView.onGetBankCards(110, null);
                        }
                    }
                });
    }

    @Override
    public void deleteBankcard(BankCardBean bankCardBean) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // bankCardBean must be non-null, since getCardId is called on it directly.
        params.put("cardId", String.valueOf(bankCardBean.getCardId()));
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.buscode.example:8443/icitypay/unionPayCode/removeCard")
                .params(params)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject result = new JSONObject(s);
                        String code = result.optString("code");
                        // Only "0000" counts as success. Any other code, including "0003", is
                        // reported as false with the same fixed message, unlike in getBankcards.
                        switch (code) {
                            case "0000":
                                if (mBankCardsView != null) {
                                    // On success the message is an empty string rather than null.
                                    mBankCardsView.onDeleteBankcard(true, "");
                                }
                                break;

                            default:
                                if (mBankCardsView != null) {
                                    mBankCardsView.onDeleteBankcard(false, "人气太旺了");
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport or parse failure is reported exactly like a rejected
                        // removal.
                        throwable.printStackTrace();
                        if (mBankCardsView != null) {
                            mBankCardsView.onDeleteBankcard(false, "人气太旺了");
                        }
                    }
                });
    }


    @Override
    public void getBindBankCardsUrl(final int callbackKey) {
        // An empty parameter map is sent, so the request carries no fields of its own.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.buscode.example:8443/icitypay/unionPayCode/openCard")
                .params(new ArrayMap<String, String>())
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject result = new JSONObject(s);
                        String code = result.optString("code");
                        // view codes: 140 success, 110 failure, 130 login required,
                        // 120 real-name verification required, 190 already bound
                        switch (code) {
                            case "0000":
                                // The URL is read as plain text from "data". An absent or empty
                                // value is treated as failure 110 even though the code was "0000".
                                String data = result.optString("data");
                                if (TextUtils.isEmpty(data)) {
                                    if (mBankCardsView != null) {
                                        mBankCardsView.onGetBindBankCardsUrl(110, null, callbackKey);
                                    }
                                } else {
                                    if (mBankCardsView != null) {
                                        mBankCardsView.onGetBindBankCardsUrl(140, data, callbackKey);
                                    }
                                }
                                break;
                            // Each of these server codes maps to one view status: "0014" to 120,
                            // "0003" to 130, "0093" to 190.
                            case "0014":
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBindBankCardsUrl(120, null, callbackKey);
                                }
                                break;
                            case "0003":
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBindBankCardsUrl(130, null, callbackKey);
                                }
                                break;
                            case "0093":
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBindBankCardsUrl(190, null, callbackKey);
                                }
                                break;
                            default:
                                if (mBankCardsView != null) {
                                    mBankCardsView.onGetBindBankCardsUrl(110, null, callbackKey);
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors here still return callbackKey, so the caller always gets exactly
                        // one callback per request.
                        throwable.printStackTrace();
                        if (mBankCardsView != null) {
                            mBankCardsView.onGetBindBankCardsUrl(110, null, callbackKey);
                        }
                    }
                });
    }
}
