package com.caldanor.icity.ib.wallet.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus、memo 与 result（其中的 result_code、auth_code、user_id）
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String userId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (!TextUtils.isEmpty(result)) {
            for (String part : result.split("&")) {
                int eq = part.indexOf('=');
                if (eq < 0) continue;
                String key = part.substring(0, eq);
                String value = part.substring(eq + 1);
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                switch (key) {
                    case "result_code":
                        resultCode = value;
                        break;
                    case "auth_code":
                        authCode = value;
                        break;
                    case "user_id":
                        userId = value;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public String getResultStatus() { return resultStatus; }

    public String getMemo() { return memo; }

    public String getResult() { return result; }

    public String getResultCode() { return resultCode; }

    public String getAuthCode() { return authCode; }

    public String getUserId() { return userId; }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
