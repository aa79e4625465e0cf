package com.caldanor.icity.ib;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.util.WXAppletHelper;

/**
 * 打开微信小程序前的提示：用户允许后按 userName（小程序原始 ID）、path、tag（版本类型）拉起小程序，
 * 与网页桥接打开小程序时的提示相同
 */
@Route(path = "/wechat/WechatRemindActivity")
public class WechatRemindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_wechat_remind);
        String userName = getIntent().getStringExtra("userName");
        String path = getIntent().getStringExtra("path");
        String tag = getIntent().getStringExtra("tag");
        findViewById(R.id.tv_disagree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
                finish();
            }
        });
        findViewById(R.id.tv_agree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
                WXAppletHelper.startWXApplet(WechatRemindActivity.this, userName, path, tag, null);
                finish();
            }
        });
    }

    @Override
    public String getTitleName() {
        return "打开小程序";
    }
}
