/*
 * Shows three setting entries, each opening its own settings screen, but only while the SIP
 * context exists and reports being registered. Otherwise a toast is shown and nothing opens.
 * initView takes the three entries from rootView and gives each a click handler with the same two
 * checks in the same order.
 */
package cn.velvirio.sc_uni_app.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.jaldevel.sc_sip.utils.ToastUtil;

public class SystemSettingsFragment extends BaseFragment{

    private static final String TAG = SystemSettingsFragment.class.getCanonicalName();


    View userSettingItem;

    View callSettingItem;

    View advanceSettingItem;


    public SystemSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle. No arguments are read in this class.
     */
    public static SystemSettingsFragment newInstance() {
        SystemSettingsFragment fragment = new SystemSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_system_setting;
    }

    @Override
    protected void initView() {
        userSettingItem = rootView.findViewById(R.id.user_setting_item);
        callSettingItem = rootView.findViewById(R.id.call_setting_item);
        advanceSettingItem = rootView.findViewById(R.id.advance_setting_item);
        userSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check must come before isRegistered, or the call below would throw. All
                // three entries use the same order of checks.
                if(sipContext == null) {
                    ToastUtil.showToast(mContext,"sip服务没有连接");
                    return;
                }
                if(!sipContext.isRegistered()) {
                    ToastUtil.showToast(mContext,"sip服务没有连接注册");
                    return;
                }
                // The activity is started only after both checks pass, so each screen is reached
                // only with a registered SIP context.
                Intent intent = new Intent(mContext, UserSettingActivity.class);
                startActivity(intent);
            }
        });
        callSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sipContext == null) {
                    ToastUtil.showToast(mContext,"sip服务没有连接");
                    return;
                }
                if(!sipContext.isRegistered()) {
                    ToastUtil.showToast(mContext,"sip服务没有连接注册");
                    return;
                }
                Intent intent = new Intent(mContext, CallSettingActivity.class);
                startActivity(intent);
            }
        });
        advanceSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sipContext == null) {
                    ToastUtil.showToast(mContext,"sip服务没有连接");
                    return;
                }
                if(!sipContext.isRegistered()) {
                    ToastUtil.showToast(mContext,"sip服务没有连接注册");
                    return;
                }
                Intent intent = new Intent(mContext, AdvanceSettingActivity.class);
                startActivity(intent);
            }
        });
    }
}
