package velvirio.cn.sc_base.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jaldevel.sip_log.SipLogHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's log files: the SIP layer's raw messages go to the SIP log, everything else to the default one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCLogTest {

    @Test
    public void sipMessagesGoToTheSipLogOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogConfig biz = new LogConfig.Builder().setDirectory("log/biz_log").setContext(app).setDaily(true)
                .setRetentionPeriodDay(7).setFileNameSuffix("txt").build();
        SCLog.setDefaultLogConfig(biz);
        LogConfig sip = new LogConfig.Builder().setPackageName(SipLogHelper.class.getPackage().getName())
                .setDirectory("log/sip_log").setDaily(true).setRetentionPeriodDay(7).setFileNamePrefix("sip_log")
                .setFileNameSuffix("log").build();
        SCLog.initLogConfig(sip);

        SipLogHelper.write2file("REGISTER sip:127.0.0.1 SIP/2.0");
        SCLog.i("Test", "login done");

        String sipLog = new String(Files.readAllBytes(SCLog.fileFor(sip, new Date()).toPath()), StandardCharsets.UTF_8);
        String bizLog = new String(Files.readAllBytes(SCLog.fileFor(biz, new Date()).toPath()), StandardCharsets.UTF_8);
        assertTrue(sipLog.contains("REGISTER sip:127.0.0.1"));
        assertFalse(sipLog.contains("login done"));
        assertTrue(bizLog.contains("I/Test: login done"));
        assertTrue(SCLog.fileFor(sip, new Date()).getName().startsWith("sip_log_"));
        assertTrue(new File(app.getFilesDir(), "log/sip_log").isDirectory());
    }
}
