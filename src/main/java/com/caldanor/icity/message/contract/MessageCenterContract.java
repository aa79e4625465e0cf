package com.caldanor.icity.message.contract;

import com.caldanor.comp_user_center.model.MessageBean;
import com.caldanor.icity.ib.el.IcityBasePresenter;
import com.caldanor.icity.message.model.MessageListBean;

import org.json.JSONObject;

/**
 * 消息中心：分类标签、分页列表、删除、通知提醒时间
 */
public interface MessageCenterContract {

    interface MessageListView {
        void onGetMessageListData(MessageListBean.ResultBean resultBean, int position);

        void onGetMessageTab(MessageBean messageBean);

        void onDeleteItemsResult(boolean isDelSuccess);

        void onDeleteAllMsgResult(boolean isDelSuccess);

        void updateUnReadCount(int[] listData);

        void onGetNotificationRemindTime(String currentServerTime, String hintNotificationEveryCount);

        void onGetApplicationInfo(String appJson, JSONObject dataObject);
    }

    abstract class MessageListPresenter extends IcityBasePresenter<MessageListView> {
        public abstract void getMessageListData(int type, int page, String msgType);

        public abstract void getMessageTab();

        public abstract boolean removeMsgAllLocal(String key);

        public abstract void refreshLocalMessage(int type, String msgType);

        public abstract void deleteMsgItems(String msgId);

        public abstract void deleteAllMsg(String msgType);

        public abstract void getNotificationRemindTime();

        public abstract void getApplicationByGotoUrl(String gotoUrl, JSONObject object);
    }
}
