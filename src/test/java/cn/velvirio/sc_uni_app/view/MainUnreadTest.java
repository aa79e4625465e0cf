package cn.velvirio.sc_uni_app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.standin.PlatformServer;
import velvirio.cn.message.model.MessageType;

/** A message pushed to the logged-in user shows as unread on the main screen's messages tab (and on the chat's row) and as a system notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainUnreadTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void pushedMessagesShowAsUnreadAndNotify() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the device's notification sound
        VelvirioActivity main = run.openMain(run.login());
        // the SIP account is made 500 ms after login; the unread count is asked of a registered client
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        assertTrue("push connected", LoopbackRun.await(() -> PahoHepler.getInstance().isConnect()));
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        PlatformServer.Account demo1 = run.platform().account("demo1"), demo2 = run.platform().account("demo2");
        // the push is not kept for later: it is sent once the client's subscription is in place
        assertTrue("push subscribed", LoopbackRun.await(() -> run.subscribed("/SCAppMsg/msg/member/" + demo1.userId + "/txtMsg")));
        run.platform().messages.send(demo2, run.platform().messages.single(demo1, demo2), MessageType.TYPE_TEXT.getId(), "在吗", null, 0);
        TextView unread = main.findViewById(R.id.tv_unread);
        assertTrue("unread shown: " + unread.getText(), LoopbackRun.await(() -> "1".contentEquals(unread.getText()), 600));
        // the first message came before its conversation was known here; the next one is told with it
        run.platform().messages.send(demo2, run.platform().messages.single(demo1, demo2), MessageType.TYPE_TEXT.getId(), "回个话", null, 0);
        ShadowNotificationManager notes = Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue("notified", LoopbackRun.await(() -> notes.size() == 1
                && String.valueOf(notes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("回个话"), 600));
        // the messages tab's row of the chat shows demo2 and the unread count
        main.findViewById(R.id.tab_msg).performClick();
        android.widget.ListView chats = main.getSupportFragmentManager().findFragmentByTag("msg").getView().findViewById(R.id.listView);
        assertTrue("chat row", LoopbackRun.await(() -> {
            ShadowLooper.idleMainLooper();
            if (chats.getChildCount() == 0) return false;
            TextView name = chats.getChildAt(0).findViewById(R.id.name), count = chats.getChildAt(0).findViewById(R.id.new_pin);
            return demo2.showname.contentEquals(name.getText()) && name.getHeight() > 0
                    && count.isShown() && count.getHeight() > 0 && "2".contentEquals(count.getText());
        }));
    }

    /** Recreated on the calls tab (a rotation), the main screen takes up its restored pages: one of each, one shown. */
    @Test
    public void recreatedMainScreenKeepsOneCopyOfEachPage() throws Exception {
        ActivityController<VelvirioActivity> screen = Robolectric.buildActivity(VelvirioActivity.class, run.login()).setup();
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> "msg".equals(f.getTag()) || "call".equals(f.getTag())).collect(Collectors.toList());
        assertEquals(2, pages.size());
        assertEquals(1, pages.stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void offlineWarningShown() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.tab_msg).performClick();
        ShadowLooper.idleMainLooper();
        TextView warning = main.getSupportFragmentManager().findFragmentByTag("msg").getView().findViewById(R.id.error_info);
        // the device's network goes down
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue("offline warning", warning.isShown() && warning.getHeight() > 0);
    }

    @Test
    public void callTabShowsLostRegistration() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        main.findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().findFragmentByTag("call").getView();
        TextView serverFailed = page.findViewById(R.id.tv_server_connection_failed), offline = page.findViewById(R.id.error_info);
        assertFalse(serverFailed.isShown());
        // the SIP server no longer takes demo1's password: the next registration is refused
        run.sipServer().addAccount("8001", "changed");
        SipManager.sipContext.reRegister();
        assertTrue("registration refused", LoopbackRun.await(() -> !SipManager.sipContext.isRegistered()));
        assertTrue("server banner", LoopbackRun.await(() -> serverFailed.isShown() && serverFailed.getHeight() > 0));
        // then the device's network goes down as well
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue("network banner", offline.isShown() && offline.getHeight() > 0);
        assertFalse(serverFailed.isShown());
    }
}
