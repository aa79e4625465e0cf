package com.caldanor.icity.web;

import java.util.List;

/**
 * 原生发给 H5 的消息
 */
public interface IBridge2Web {
    void sendCommonDataToWeb();

    void sendImageToWeb(List<String> imgPath);

    void sendCropImageToWeb(List<String> imgPath);

    void sendRemindMsgToWeb(String noticeOpen);

    void sendData2Web(String data);
}
