package com.caldanor.icity.share;

import org.json.JSONObject;

/**
 * 分享结果回调：record 为上报记录，state 为 SharedUtil.SUCCESS_STATE/FAIL_STATE/CANCEL_STATE
 */
public interface OnSharedListener {
    void onShareResult(JSONObject record, String state);
}
