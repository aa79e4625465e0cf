/*
 * The app's main screen after login: a bottom bar switches between the top-level pages
 * (messages, PoC talk groups, calls and contacts, meetings, video, settings). Each page is made
 * once and then shown or hidden. The messages tab shows the unread count that SipManager
 * broadcasts (SC_UPDATE_MSG), asked for (loadMsg) when the screen comes back and when messages
 * or conversations arrive or change; a login of the same account on another device (SC_LOGIN_OTHER)
 * is told in a dialog and ends the session here. While it lives, new messages and notices become
 * system notifications (NotificationReceiver).
 */
package cn.velvirio.sc_uni_app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.broadcast.NotificationReceiver;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.main.MsgFragment;
import cn.velvirio.sc_uni_app.view.meeting.MeetingFragment;
import cn.velvirio.sc_uni_app.view.poc.PocFragment;
import cn.velvirio.sc_uni_app.view.recent.CallContactFragment;
import cn.velvirio.sc_uni_app.view.setting.SystemSettingsFragment;
import cn.velvirio.sc_uni_app.view.video.fragment.VideoFragment;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.event.MessageEventArgs;

public class VelvirioActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_MSG = "cn.velvirio.sc_uni_app.view.VelvirioActivity.ACTION_MSG";
    public static final String ACTION_POC = "cn.velvirio.sc_uni_app.view.VelvirioActivity.ACTION_POC";
    public static final String ACTION_CALL = "cn.velvirio.sc_uni_app.view.VelvirioActivity.ACTION_CALL";

    public static final int TAB_MSG = 0;
    public static final int TAB_POC = 1;
    public static final int TAB_CALL = 2;
    public static final int TAB_MEETING = 3;
    public static final int TAB_VIDEO = 4;
    public static final int TAB_SETTING = 5;

    private static final int[] TAB_IDS = {R.id.tab_msg, R.id.tab_poc, R.id.tab_call, R.id.tab_meeting, R.id.tab_video, R.id.tab_setting};
    private static final String[] TAGS = {"msg", "poc", "call", "meeting", "video", "setting"};

    private final Fragment[] pages = new Fragment[TAB_IDS.length];
    private int currentTab = -1;
    private TextView unreadView;
    private BaseDialog loginOtherDialog;
    private final NotificationReceiver notificationReceiver = new NotificationReceiver();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SipManager.SC_UPDATE_MSG.equals(intent.getAction())) {
                showUnread(intent.getIntExtra(SipManager.SC_UPDATE_MSG_COUNT, 0));
            } else if (SipManager.SC_LOGIN_OTHER.equals(intent.getAction())) {
                onLoginOther();
            } else {
                SipManager.getInstance().loadMsg();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_velvirio;
    }

    @Override
    public void initView() {
        for (int id : TAB_IDS) findViewById(id).setOnClickListener(this);
        unreadView = findViewById(R.id.tv_unread);
        IntentFilter filter = new IntentFilter(SipManager.SC_UPDATE_MSG);
        filter.addAction(SipManager.SC_LOGIN_OTHER);
        filter.addAction(MessageEventArgs.ACTION_RECEIVED);
        filter.addAction(MessageEventArgs.ACTION_CHANGE);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
        registerReceiver(receiver, filter);
        notificationReceiver.registerReceiver(this);
        // After a recreation (a rotation) the fragment manager has brought back the pages made
        // before; they are taken up again, hidden, so showTab shows them instead of adding copies.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            pages[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (pages[i] != null) restored.hide(pages[i]);
        }
        restored.commitAllowingStateLoss();
        showTab(tabOf(getIntent()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SipManager.getInstance().loadMsg();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(tabOf(intent));
    }

    private int tabOf(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_POC.equals(action)) return TAB_POC;
        if (ACTION_CALL.equals(action)) return TAB_CALL;
        return TAB_MSG;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) showTab(i);
        }
    }

    private Fragment newPage(int tab) {
        switch (tab) {
            case TAB_POC:
                return PocFragment.newInstance();
            case TAB_CALL:
                return CallContactFragment.newInstance();
            case TAB_MEETING:
                return MeetingFragment.newInstance();
            case TAB_VIDEO:
                return VideoFragment.newInstance();
            case TAB_SETTING:
                return SystemSettingsFragment.newInstance();
            default:
                return MsgFragment.newInstance();
        }
    }

    /** Shows the page of the tab, making it the first time. */
    public void showTab(int tab) {
        if (tab == currentTab) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && pages[currentTab] != null) ft.hide(pages[currentTab]);
        if (pages[tab] == null) {
            pages[tab] = newPage(tab);
            ft.add(R.id.fl_container, pages[tab], TAGS[tab]);
        } else {
            ft.show(pages[tab]);
        }
        ft.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) findViewById(TAB_IDS[i]).setSelected(i == tab);
        currentTab = tab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void showUnread(int count) {
        unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void onLoginOther() {
        if (loginOtherDialog != null && loginOtherDialog.isShowing()) return;
        loginOtherDialog = new BaseDialog(this).builder()
                .setMessage(R.string.login_other_device)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SipManager.getInstance().logout();
                    }
                })
                .setNegativeButtonHide(true);
        loginOtherDialog.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        notificationReceiver.unregisterReceiver(this);
        super.onDestroy();
    }
}
