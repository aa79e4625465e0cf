/*
 * Extends the base start-up logic and adds speech SDK set-up to the work-thread step, but only
 * once the user has accepted the privacy terms.
 */
package com.caldanor.icity.feedback.core;

import com.iflytek.cloud.SpeechUtility;
import com.caldanor.api.BaseAppLogic;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.feedback.R;

public class FeedBaclApplogic extends BaseAppLogic {
     @Override
     public void initDelayWorkThread() {
          super.initDelayWorkThread();
     }

     /**
      * 用户已同意隐私协议时初始化讯飞语音
      */
     @Override
     public void initWorkThread() {
          super.initWorkThread();
          LogProxy.e("FeedBaclApplogic", "initWorkThread---------->");
          // The flag defaults to false, so the speech utility is never created before consent has
          // been stored.
          boolean isAgree = SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false);
          if (isAgree) {
               LogProxy.e("FeedBaclApplogic", "createUtility---------->"+String.valueOf(isAgree));
               // 设置你申请的应用appid
               SpeechUtility.createUtility(BaseApplication.getInstance(), "appid" +"="+ ResourcesUtil.getString(BaseApplication.getInstance(),R.string.fb_iflytek_app_id));
          }
     }

}
