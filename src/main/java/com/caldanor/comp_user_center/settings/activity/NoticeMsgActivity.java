/*
 * Lets the user switch push message delivery on or off and shows whether the system allows this
 * app to post notifications. The stored "isReceivePush" flag is read in initData before initViews
 * applies it to the toggle, whose change listener resumes or stops JPush, writes the flag back and
 * refreshes tags and alias. The system permission is checked again on every onResume, because the
 * user may come back from the settings screen opened by goNoticeSetting with it changed.
 */
package com.caldanor.comp_user_center.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.view.CommonToolbar;

/**
 * 新消息通知设置
 */

public class NoticeMsgActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * Assigned in initData; onCheckedChanged writes through it, so initData must run before
     * initViews attaches the listener.
     */
    private SpHelper spHelper;
    /**
     * Defaults to true when nothing is stored, so push stays on until the user turns it off.
     */
    private boolean isReceiveMsg = true;
    TextView mTvGoSettingNotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout_activity_notice_msg);
        // The flag has to be loaded first because initViews uses it to set the toggle's initial
        // state.
        initData();
        initViews();
    }

    private void initData() {
        spHelper = SpHelper.getInstance();
        isReceiveMsg = spHelper.readBooleanPreferences("isReceivePush", true);
    }

    private void initViews() {
        CommonToolbar toolbar = findViewById(R.id.toolbar_setting_new);
        toolbar.mTitleTv.setText(R.string.user_center_setting_message_notice);

        toolbar.mBackRl.setOnClickListener(v -> NoticeMsgActivity.this.finish());

        ToggleButton receiveNewMsgTb = findViewById(R.id.tb_setting_notification);
        // The listener is attached before setChecked, so when the stored value differs from the
        // button's current state, onCheckedChanged runs at startup and applies that value to JPush
        // and preferences again.
        receiveNewMsgTb.setOnCheckedChangeListener(this);
        receiveNewMsgTb.setChecked(isReceiveMsg);

        ToggleButton receiveSystemTb = findViewById(R.id.tb_setting_notification);
        receiveSystemTb.setOnCheckedChangeListener(this);
        receiveSystemTb.setChecked(isReceiveMsg);

        // Its text, colour and click behaviour are filled in later by checkNotifySetting from
        // onResume, not here.
        mTvGoSettingNotification = findViewById(R.id.tv_setting_notification);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked resumes JPush and stores true; unchecked stops it and stores false. Both paths
        // then refresh tags and alias.
        if (isChecked) {
            JPushInterface.resumePush(getApplicationContext());
            spHelper.writeToPreferences("isReceivePush",true);
        }else {
            JPushInterface.stopPush(getApplicationContext());
            spHelper.writeToPreferences("isReceivePush",false);
        }
        //更新推送标签与别名
        SpHelper.getInstance().updateTagsAndAlias();
    }

    /**
     * 检测通知设置
     */
    private void checkNotifySetting() {
        // Reads the system-level notification switch for this app, which is separate from the
        // stored push flag.
        boolean isNoticeEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isNoticeEnable) {
            mTvGoSettingNotification.setText("去开启");
            mTvGoSettingNotification.setTextColor(getResources().getColor(R.color.color_FE952C));
            // Assigning a click listener also makes the view clickable, so tapping the text opens
            // the settings screen.
            mTvGoSettingNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNoticeSetting();
                }
            });
        } else {
            mTvGoSettingNotification.setText("已开启");
            mTvGoSettingNotification.setTextColor(getResources().getColor(R.color.color_666666));
            // Turns off the clickability that the disabled branch's listener may have set on an
            // earlier resume.
            mTvGoSettingNotification.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the label follows changes made in system
        // settings.
        checkNotifySetting();
    }

    /**
     * 跳转至通知设置界面
     */
    private void goNoticeSetting() {
        try {
            Intent intent = new Intent();
            // API 25 and below get the "app_package" and "app_uid" extras; API 26 (O) and above
            // get EXTRA_APP_PACKAGE. Together the two branches cover every version.
            if (Build.VERSION.SDK_INT <= 25) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE,getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID",getApplicationInfo().uid);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public String getTitleName() {
        // Returns a fixed title string.
        return "新消息通知";
    }
}
