package com.caldanor.icity.busiweb;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;

/**
 * 第三方应用介绍页（extra "thirdAppInfo"）
 */
public class ThirdAppAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bweb_activity_thirdapp_about);
        findViewById(R.id.iv_about_back).setOnClickListener(v -> finish());
        ThirdAppInfoBean bean = (ThirdAppInfoBean) getIntent().getSerializableExtra("thirdAppInfo");
        if (bean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_about_name)).setText(bean.getAppName());
        ((TextView) findViewById(R.id.tv_about_desc)).setText(bean.getAppDesc());
        ((TextView) findViewById(R.id.tv_about_company)).setText(bean.getCompany());
        ((TextView) findViewById(R.id.tv_about_version)).setText(bean.getVersion());
        ((TextView) findViewById(R.id.tv_about_update)).setText(bean.getUpdateTime());
        ((TextView) findViewById(R.id.tv_about_phone)).setText(bean.getServicePhone());
        if (!TextUtils.isEmpty(bean.getAppLogo())) {
            Glide.with(this).load(bean.getAppLogo()).into((ImageView) findViewById(R.id.iv_about_logo));
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.bweb_about_title);
    }
}
