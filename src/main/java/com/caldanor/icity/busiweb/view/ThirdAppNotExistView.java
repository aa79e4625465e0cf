package com.caldanor.icity.busiweb.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldanor.icity.busiweb.R;

/**
 * 第三方应用不存在或已下架时盖在页面上的提示
 */
public class ThirdAppNotExistView extends LinearLayout {
    private final ImageView logoView;
    private final TextView nameView;

    public ThirdAppNotExistView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bweb_thirdapp_not_exist, this, true);
        setOrientation(VERTICAL);
        setClickable(true);
        logoView = findViewById(R.id.iv_thirdapp_logo);
        nameView = findViewById(R.id.tv_thirdapp_name);
    }

    public void setAppName(String name) {
        nameView.setText(name);
    }

    public void setAppLogo(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(logoView);
        }
    }
}
