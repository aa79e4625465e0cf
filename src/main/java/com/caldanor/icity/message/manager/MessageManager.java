package com.caldanor.icity.message.manager;

import android.text.TextUtils;

import com.caldanor.icity.base.eventbus.MessageEvent;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.message.config.MessageConfig;
import com.caldanor.comp_user_center.model.MessageBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MessageManager {
    public static final String TAG = "MessageManager";
    private MessageManager(){}

    private static class INSTANCE{
        private static final MessageManager sInstance = new MessageManager();
    }

    public static MessageManager getInstance(){
        return INSTANCE.sInstance;
    }

    /**
     * 更新消息中心角标
     *
     * @param unReadCount 未读消息数量
     */
    public static void updateUnReadMsgCount(int unReadCount) {
        LogProxy.d(TAG, "updateUnReadMsgCount = " + unReadCount);

        // 1000: 未读消息数量事件
        MessageEvent messageEvent = new MessageEvent(1000, String.valueOf(unReadCount));
        EventBus.getDefault().post(messageEvent);
    }

    public interface OnUnReadMessageCallback {
        void onGetUnReadMsg(int unReadCount);
    }

    public void getUnreadMessageCount(final OnUnReadMessageCallback callback) {
        new ICityHttpOperation.ICityRequestBuilder()
                .url(MessageConfig.GET_UNREAD_MESSAGE_COUNT)
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            if (TextUtils.equals("0000", code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                MessageBean messageBean = FastJsonUtils.getObject(data.toString(), MessageBean.class);
                                if (callback != null) {
                                    callback.onGetUnReadMsg(messageBean.getAllUnReadCount());
                                }
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onGetUnReadMsg(0);
                            }
                        });
    }
}
