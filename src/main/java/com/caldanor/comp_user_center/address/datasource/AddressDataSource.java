/*
 * Sends consignee-address requests (save, list, delete) to the server as JSON POST bodies and
 * returns each response as an Observable<String> for the caller to subscribe to. One eagerly
 * created instance is shared through getInstance. It holds no mutable state, so the calls need no
 * particular order. Each method builds a fresh JSONObject and hands it to a new request builder
 * with the header flag set.
 */
package com.caldanor.comp_user_center.address.datasource;

import com.caldanor.comp_user_center.address.bean.AddressBean;
import com.caldanor.comp_user_center.address.contract.AddressContract;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDataSource implements AddressContract.DataSource{
    private static final String TAG = "AddressDataSource";
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final AddressDataSource instance = new AddressDataSource();
    private AddressDataSource() {
    }
    public static AddressDataSource getInstance() {
        return AddressDataSource.instance;
    }

    @Override
    public Observable<String> addOrEditAddress(AddressBean addressBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            // An id of 0 is sent as an empty string, so the server sees a new address; any other
            // id is sent as text to edit that record, e.g. 12 becomes "12".
            jsonObject.put("id", addressBean.id != 0 ? Integer.toString(addressBean.id) : "");
            jsonObject.put("consigneeName", addressBean.name);
            jsonObject.put("consigneePhone", addressBean.phone);
            jsonObject.put("province", addressBean.province);
            jsonObject.put("city", addressBean.city);
            jsonObject.put("zone", addressBean.zone);
            jsonObject.put("detailAddress", addressBean.secondAddress);
            jsonObject.put("label", addressBean.tags);
            // The boolean is sent as 1 or 0.
            jsonObject.put("isDefault", addressBean.isDefault ? 1 : 0);
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with the fields set before
            // the failure.
            e.printStackTrace();
            LogProxy.e(TAG, "addOrEditAddress: sth is wrong when parsing JSONObject!");
        }

        // Only the save request asks for up to 3 retries; list and delete set no retry count.
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-service.example:8443/operation/consigneeAddress/edit")
                .post()
                .params(jsonObject)
                .isHaveHeader(true)
                .maxRetryTimes(3)
                .execute();
    }

    @Override
    public Observable<String> getAddressList() {
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-service.example:8443/operation/consigneeAddress/getAddressesByCustId")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<String> deleteAddress(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Here the id is sent as a number, unlike the string id used when saving.
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            LogProxy.e(TAG, "addOrEditAddress: sth is wrong when parsing JSONObject!");
        }

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-service.example:8443/operation/consigneeAddress/remove")
                .post()
                .params(jsonObject)
                .isHaveHeader(true)
                .execute();
    }
}
