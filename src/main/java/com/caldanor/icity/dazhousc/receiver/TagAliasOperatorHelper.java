package com.caldanor.icity.dazhousc.receiver;

import android.content.Context;
import android.util.SparseArray;

import com.caldanor.icity.base.util.LogProxy;

import cn.jpush.android.api.JPushMessage;

/**
 * 推送别名与标签设置的结果：按序号记下每次操作的结果码（0 为成功）
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    private final SparseArray<Integer> results = new SparseArray<>();

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    private synchronized void record(String kind, JPushMessage message) {
        results.put(message.getSequence(), message.getErrorCode());
        if (message.getErrorCode() == 0) {
            LogProxy.d(TAG, kind + " ok: " + message);
        } else {
            LogProxy.w(TAG, kind + " failed: " + message);
        }
    }

    /**
     * 序号对应操作的结果码，没有记录时为 null
     */
    public synchronized Integer getResult(int sequence) {
        return results.get(sequence);
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        record("tags", message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        record("checkTag", message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        record("alias", message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        record("mobile", message);
    }
}
