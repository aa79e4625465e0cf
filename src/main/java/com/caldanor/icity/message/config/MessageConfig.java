package com.caldanor.icity.message.config;

public interface MessageConfig {
    String GET_MESSAGE_LIST = "https://www.icity-host.example:8443/message/notif/showMsgNew";//消息中心列表
    String GET_UNREAD_MESSAGE_COUNT = "https://www.icity-host.example:8443/message/notif/queryUnReadCount";//获取消息中心未读数量接口
    String MSG_DELETE_MSG = "https://www.icity-host.example:8443/message/notif/deleteMsg";//删除消息
    String MSG_DELETE_ALL = "https://www.icity-host.example:8443/message/notif/deleteAllCustMsg";//删除所有的消息
    String NOTICE_URL = "https://www.icity-host.example:8443/icity/apps/notice/detail.html?id=";
}
