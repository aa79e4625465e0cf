package cn.velvirio.sc_uni_app.view.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.AppActivities;
import cn.velvirio.sc_uni_app.view.video.activity.VideoInfoActivity;
import cn.velvirio.sc_uni_app.view.video.activity.VideoPlayActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.sc_video.model.PushVideoRecord;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * Base for the app's activities: it runs the template steps in onCreate, records the last
 * lifecycle callback reached, and keeps the activity in the AppActivities registry from onCreate
 * to onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the dialog helpers return early while it is still null.
     */
    protected BaseActivity context;
    protected SipContext sipContext;
    /**
     * Holds the most recent lifecycle callback, updated after each super call.
     */
    protected ActivityLifecycle lifecycle;
    // 第一次按下的时间
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses can set window features or a theme while that
        // is still allowed.
        beforeSetContentView();
        setContentView(getLayoutId());
        context = this;
        sipContext = SipManager.sipContext;
        AppActivities.instance().add(this);
        lifecycle = ActivityLifecycle.ON_CREATE;
        // Runs last, so subclasses can use the inflated layout, context and sipContext, and the
        // activity is already in AppActivities.
        initView();
    }

    protected void beforeSetContentView() {
    }

    protected void exitByDoubleClick() {
    }

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycle = ActivityLifecycle.ON_RESTART;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle = ActivityLifecycle.ON_START;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle = ActivityLifecycle.ON_RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle = ActivityLifecycle.ON_PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle = ActivityLifecycle.ON_STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivities.instance().remove(this);
        lifecycle = ActivityLifecycle.ON_DESTROY;
    }

    /**
     * Logs out and shuts down the PocManager only when the delegate reports it online; the online
     * flag is cleared either way.
     */
    private static void unRegisterPocModule() {
        if (Base.POC_DELEGATE.isPocOnLine()){
            Base.PM.logout();
            Base.PM.shutdown();
        }

        Base.POC_DELEGATE.setPocOnLine(false);

    }

    /**
     * Full local sign-out: clears the cached data model and the stored token, tears down SIP and
     * contacts, then the POC module. It finishes no activities.
     */
    protected void logout() {
        DataModel.getInstance().clear();
        sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", "", true);
        sipContext.logoutSip();
        sipContext.destroyContentProvider();
        ContactManager.getInstance(this).shutdown();
        unRegisterPocModule();
    }

    /**
     * Clears the same token and SIP and contact state as logout(), but leaves DataModel and the
     * POC module as they are and closes every registered activity.
     */
    public void logout(String mes, String data) {
        sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", "", true);
        sipContext.logoutSip();
        sipContext.destroyContentProvider();
        ContactManager.getInstance(this).shutdown();
        AppActivities.instance().finishAll();

    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The int is passed to startActivityForResult as its request code.
     */
    public void startActivityForResult(Class<?> tagetCls, int resultCode) {
        this.startActivityForResult(tagetCls, null, resultCode);
    }

    public void startActivityForResult(Class<?> tagetCls, Bundle bundle, int resultCode) {
        Intent it = new Intent();
        it.setClass(this, tagetCls);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        startActivityForResult(it, resultCode);
    }

    public void startActivity(Class<?> cls, Bundle b) {
        Intent it = new Intent();
        it.setClass(this, cls);
        if (b != null) {
            it.putExtras(b);
        }
        startActivity(it);
    }

    public void showShortToast(String text) {
        ToastUtil.showToast(this, text);
    }

    public void showShortToast(int id) {
        ToastUtil.showToast(this, id);
    }

    public void onBack(View view) {
        finish();
    }


    public enum ActivityLifecycle {
        ON_CREATE,
        ON_RESTART,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }

    /**
     * The Handler is not kept, so the finish cannot be cancelled; it runs on the main looper once
     * millis have passed.
     */
    public void finishAfterDelay(final long millis) {
        Handler alarmHandler = new Handler(Looper.getMainLooper());
        alarmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.finish();
            }
        }, millis);
    }



    /**
     * Always asks before dialing; unlike the checks below, it does not look at the network setting
     * or ask whether a SIM network is in use.
     */
    public void showUseSimNetWorkDialog(final SipContext context, final String callId, final SipCallMediaType mediaType) {
        if (this.context == null) {
            return;
        }

        new BaseDialog(this.context).builder().setMessage("当前正在使用数据流量，可能会产生流量费用，确定要继续进行网络通话吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Here context is the SipContext parameter, which hides the activity
                            // field of the same name, so the call goes to the SIP layer.
                            context.makeCall(callId,mediaType);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Asks first only when the CAN_USE_SIM_NET setting (default true) is on and SIP reports a SIM
     * network. Otherwise runnable runs at once. Cancel runs nothing.
     */
    public  void checkUseSimNetMeeting(final SipContext context, final Runnable runnable) {
        if (this.context == null || context == null) {
            return;
        }
        boolean canUseSimNet = context.getConfigurationService().getBoolean("CAN_USE_SIM_NET.CallSettingActivity", true);
        if (canUseSimNet && context.isUsingSimNet()) {
            new BaseDialog(this.context).builder().setMessage("当前正在使用数据流量，可能会产生流量费用，确定要继续进行网络会议吗？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (runnable != null) {
                                runnable.run();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void checkUseSimNetMonitoring(PushVideoRecord record, final Runnable runnable) {
        checkUseSimNetMonitoring(record,runnable,null);
    }

    public void checkUseSimNetMonitoring(VideoLayerInfo videoLayerInfo, final Runnable runnable) {
        checkUseSimNetMonitoring(videoLayerInfo,runnable,null);
    }

    /**
     * Wraps a pushed record as a VideoLayerInfo with pushed set to true, copying id, short number,
     * name and address, then takes the same check as a layer.
     */
    public  void checkUseSimNetMonitoring(PushVideoRecord record, final Runnable runnable,final Runnable dismissAction) {
        if (this.context == null || sipContext == null || record == null) {
            return;
        }
        VideoLayerInfo info = new VideoLayerInfo();
        info.setPushed(true);
        info.setDev_id(record.getDev_id());
        info.setDev_short_num(record.getDev_short_num());
        info.setName(record.getName());
        info.setAddress(record.getAddress());
        checkUseSimNetMonitoring(info,runnable,dismissAction);
    }

    /**
     * On confirm, or with no prompt, starts VideoPlayActivity with the layer, then runs runnable.
     * dismissAction runs only when the dialog is cancelled, never on the no-prompt path.
     */
    public  void checkUseSimNetMonitoring(VideoLayerInfo videoLayerInfo, final Runnable runnable,final Runnable dismissAction) {
        if (this.context == null || sipContext == null || videoLayerInfo == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(VideoInfoActivity.EXTRA_DATA, videoLayerInfo);
        boolean canUseSimNet = sipContext.getConfigurationService().getBoolean("CAN_USE_SIM_NET.CallSettingActivity", true);
        if (canUseSimNet && sipContext.isUsingSimNet()) {
            new BaseDialog(this.context).builder().setMessage("当前正在使用数据流量，可能会产生流量费用，确定要继续查看监控吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(VideoPlayActivity.class, bundle);
                            if (runnable!=null){
                                runnable.run();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissAction!=null){
                        dismissAction.run();
                    }
                    dialog.dismiss();
                }
            }).show();
        } else {
            startActivity(VideoPlayActivity.class, bundle);
            if (runnable!=null){
                runnable.run();
            }
        }
    }

    /**
     * Returns an empty string instead of throwing when resId does not resolve.
     */
    public String getStrFromRes(int resId) {
        String s = "";
        try {
            s = getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            s = "";
        }
        return s;

    }

}
