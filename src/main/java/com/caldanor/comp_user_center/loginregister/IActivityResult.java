package com.caldanor.comp_user_center.loginregister;

import android.content.Intent;

/**
 * 需要借助其他应用（微信等）完成并经 onActivityResult 回传结果的登录/绑定请求
 */
public interface IActivityResult {
    void request();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
