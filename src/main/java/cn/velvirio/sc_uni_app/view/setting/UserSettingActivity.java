/*
 * The logged-in user's page: display name, SIP number and the server; "log out" ends the session
 * (SipManager.logout closes the SIP, PoC and MQTT sessions and every screen).
 */
package cn.velvirio.sc_uni_app.view.setting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.BaseDialog;

public class UserSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_name)).setText(DataModel.getShowName());
        ((TextView) findViewById(R.id.tv_tel)).setText(DataModel.getSipTel());
        ((TextView) findViewById(R.id.tv_server)).setText(sipContext == null ? "" : sipContext.getConfigurationService()
                .getString("ACCOUTHOST.AppConfigurationEntry", ""));
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseDialog(UserSettingActivity.this).builder()
                        .setMessage(R.string.logout_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SipManager.getInstance().logout();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }
}
