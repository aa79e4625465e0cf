package cn.velvirio.sc_uni_app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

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
 * Settings (jobs 80, 82): from the settings page the call settings open; a switch and an edited
 * echo tail are stored when the screen is left and shown again on the next visit.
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
        ((CompoundButton) settings.findViewById(R.id.meeting_voice).findViewById(R.id.switch_btn)).performClick();
        ((EditText) settings.findViewById(R.id.audio_ec_tail_len).findViewById(R.id.setting_edit)).setText("200");
        screen.pause().stop().destroy();

        SipConfigurationService config = SipManager.sipContext.getConfigurationService();
        assertTrue(config.getBoolean("MEETING_VOICESipConfigurationEntry", false));
        assertEquals(200, config.getInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry", 120));
        CallSettingActivity again = Robolectric.buildActivity(CallSettingActivity.class, next).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.meeting_voice).findViewById(R.id.switch_btn)).isChecked());
    }
}
