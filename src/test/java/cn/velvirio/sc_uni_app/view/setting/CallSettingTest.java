package cn.velvirio.sc_uni_app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;

/**
 * Settings (jobs 80, 82): from the settings page the call settings open; a switch and an echo tail
 * edited in the field its row opens are stored when the screen is left and shown again on the next visit;
 * the title bar's 返回 first brings an echo tail out of range to its bound and keeps the screen, then leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CallSettingTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void changedSettingsAreKept() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        main.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(main.findViewById(R.id.call_setting_item), "通话设置");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallSettingActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<CallSettingActivity> screen = Robolectric.buildActivity(CallSettingActivity.class, next).setup();
        CallSettingActivity settings = screen.get();
        LoopbackRun.tapShown(settings.findViewById(R.id.meeting_voice).findViewById(R.id.switch_btn), "会议仅使用语音");
        // the echo tail's row opens its field; a second tap takes the value typed
        View echoTail = settings.findViewById(R.id.audio_ec_tail_len);
        LoopbackRun.tapShown(echoTail.findViewById(R.id.setting_item_btn), "回声消除尾长");
        EditText field = echoTail.findViewById(R.id.setting_edit);
        ShadowLooper.idleMainLooper();
        assertTrue("echo tail field shown", field.isShown() && field.getHeight() > 0);
        field.setText("300");
        LoopbackRun.tapShown(echoTail.findViewById(R.id.setting_item_btn), "回声消除尾长");
        // the title bar's 返回 checks the field first: out of range, it takes the bound and the screen stays
        View window = settings.getWindow().getDecorView();
        LoopbackRun.tapWords(window, "返回");
        assertEquals("256", ((TextView) echoTail.findViewById(R.id.content)).getText().toString());
        assertFalse(settings.isFinishing());
        LoopbackRun.tapWords(window, "返回");
        assertTrue(settings.isFinishing());
        screen.pause().stop().destroy();

        SipConfigurationService config = SipManager.sipContext.getConfigurationService();
        assertTrue(config.getBoolean("MEETING_VOICESipConfigurationEntry", false));
        assertEquals(256, config.getInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry", 120));
        CallSettingActivity again = Robolectric.buildActivity(CallSettingActivity.class, next).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.meeting_voice).findViewById(R.id.switch_btn)).isChecked());
    }

    @Test
    public void mistypedBitrateLeftByHomeKeepsTheOtherSettings() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        main.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(main.findViewById(R.id.advance_setting_item), "高级设置");
        AdvanceSettingActivity advance = Robolectric.buildActivity(AdvanceSettingActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        LoopbackRun.tap(advance.findViewById(R.id.other_config_item), "其他设置");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherConfigActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<OtherConfigActivity> screen = Robolectric.buildActivity(OtherConfigActivity.class, next).setup();
        OtherConfigActivity other = screen.get();
        // the frame rate is set to 25, and the bitrate typed with a stray letter
        View fps = other.findViewById(R.id.video_fps), kbps = other.findViewById(R.id.video_upload_kbps);
        LoopbackRun.tapShown(fps.findViewById(R.id.setting_item_btn), "视频帧率");
        ((EditText) fps.findViewById(R.id.setting_edit)).setText("25");
        LoopbackRun.tapShown(fps.findViewById(R.id.setting_item_btn), "视频帧率");
        LoopbackRun.tapShown(kbps.findViewById(R.id.setting_item_btn), "视频码率");
        ((EditText) kbps.findViewById(R.id.setting_edit)).setText("1200k");
        // the home key: the screen pauses and stops without the back path's checks
        screen.pause().stop();
        SipConfigurationService config = SipManager.sipContext.getConfigurationService();
        assertEquals(25, config.getInt("GENERIC_VIDEO_FPS", 20));
        assertEquals(512, config.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512));
    }
}
