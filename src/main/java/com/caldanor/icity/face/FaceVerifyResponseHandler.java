/*
 * Turns a backend result code into a Chinese tip shown to the user after a face check fails.
 * getErrorTip keeps no state. Known codes get fixed text, five codes pass through the server's own
 * message, and any other code keeps the default busy tip.
 */
package com.caldanor.icity.face;

import org.json.JSONObject;

public class FaceVerifyResponseHandler {
    public static String getErrorTip(JSONObject json, String errorCode) {
        String errorTip = "人气太旺了，请稍后再试！";// 对不上时默认提示
        // A switch on a String throws NullPointerException when errorCode is null. An unlisted
        // code such as "9999" matches no case and returns the default.
        switch (errorCode) {
            case "400":
                errorTip = "认证失败，请重试或联系客服";
                break;
            case "403":
                errorTip = "抱歉，发生一点儿问题，请重试或联系客服";
                break;
            case "404":
                errorTip = "抱歉，请重试";
                break;
            case "413":
                errorTip = "上传的图片太大了";
                break;
            case "429":
                errorTip = "抱歉，刚才有点儿忙没收到，请重试一下";
                break;
            case "500":
                errorTip = "好尴尬，发生一点儿问题，请重试或联系客服";
                break;
            case "2000":
                errorTip = "认证失败，请调节光线和角度后重试";
                break;
            case "3000":
                errorTip = "认证失败，请检查姓名和身份证号，并调整光线和角度后重试";
                break;
            case "4100":
                errorTip = "认证失败，请确保是本人操作";
                break;
            case "4200":
                errorTip = "认证失败，请检查APP的手机权限";
                break;
            case "6000":
                errorTip = "认证失败，好像网络有点儿问题";
                break;
            case "9000":
                errorTip = "认证失败，操作超时";
                break;
            // 以下错误码直接使用后端返回的提示信息
            case "1100":
            case "2411":
            case "2412":
            case "2413":
            case "2418":
                // optString returns an empty string when "message" is absent, so "2411" with no
                // message gives an empty tip, not the default.
                errorTip = json.optString("message");
                break;
        }
        return errorTip;
    }
}
