package com.caldanor.icity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.BusCodeJobTest;
import com.caldanor.icity.buscode.CityTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * 继续人脸认证：服务器为页面带来的姓名、证件号发刷脸 token；活体检测是设备，拿不到，页面停在原处并提示
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ContinueFaceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CityTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CityTestSupport.stopServer();
    }

    @Test
    public void tokenIssuedThenLivenessUnavailable() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle extras = new Bundle();
        extras.putString("name", "张三");
        extras.putString("idCard", "11010519491231002X");
        extras.putString("verifiedPhone", phone);
        Activity screen = CityTestSupport.open("/verify/continueFaceVerify", extras);
        BusCodeJobTest.tap(screen.findViewById(R.id.btn_continue_verify), "继续认证");

        Object state = ReflectionHelpers.getField(CityTestSupport.server, "state");
        Map<String, String> tokens = ReflectionHelpers.getField(state, "faceTokens");
        String who = "张三|" + com.caldanor.icity.base.util.AESUtils.idCardEncrypt("11010519491231002X");
        long end = System.currentTimeMillis() + 20000;
        while ((!tokens.containsValue(who) || ShadowToast.getLatestToast() == null)
                && System.currentTimeMillis() < end) {
            CityTestSupport.idleFor(50);
        }
        assertTrue(tokens.containsValue(who));
        assertEquals(screen.getString(R.string.error_tip_common), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
