package com.caldanor.icity.ib.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户同意出示的证照信息（保存在 UserAgree 首选项里的 JSON）
 */
public class UserAgreeBean {
    public String idCard;
    public String driverCard;
    public String drivingCardNum;
    public String drivingCardState;

    public UserAgreeBean() {
    }

    public UserAgreeBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            idCard = o.optString("idCard");
            driverCard = o.optString("driverCard");
            drivingCardNum = o.optString("drivingCardNum");
            drivingCardState = o.optString("drivingCardState");
        } catch (JSONException ignored) {
        }
    }

    public void setIdCard(String idCard) { this.idCard = idCard; }

    public void setDriverCard(String driverCard) { this.driverCard = driverCard; }

    public void setDrivingCardNum(String drivingCardNum) { this.drivingCardNum = drivingCardNum; }

    public void setDrivingCardState(String drivingCardState) { this.drivingCardState = drivingCardState; }

    public String toJsonStr() {
        JSONObject o = new JSONObject();
        try {
            o.put("idCard", idCard);
            o.put("driverCard", driverCard);
            o.put("drivingCardNum", drivingCardNum);
            o.put("drivingCardState", drivingCardState);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }
}
