package com.caldanor.comp_user_center.safecenter.bindmail;

/**
 * 绑定邮箱页把发送结果分发给当前步骤页面
 */
public interface MailBindMainListener {
    interface MailModifyListener {
        void onMailReseted(boolean isSuccess, String msg);
    }

    interface MailNoBindListener {
    }
}
