package com.caldanor.icity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.google.zxing.client.android.CodeUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 扫一扫：从相册选一张二维码图片，解码后由服务器分类；文字码显示在结果页，带 accesstoken 的码进入证件核验等待页
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ScanJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    /** Opens the scan route, picks a picture of {@code text} from the gallery and returns the screen started next. */
    private static Intent scanFromGallery(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            CodeUtils.createImage(text, 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity scan = CityTestSupport.open("/scan/ScanActivity", null);
        com.caldanor.icity.buscode.BusCodeJobTest.tap(scan.findViewById(R.id.scan_from_album), "相册");
        // The storage explainer grants at once and hands back to the scan screen, which opens the gallery.
        CityTestSupport.open(CityTestSupport.nextStarted(app));
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return CityTestSupport.nextStarted(scan);
    }

    @Test
    public void textCodeFromGalleryIsShown() throws Exception {
        Intent next = scanFromGallery("达州市民卡 No.1001");
        Activity content = CityTestSupport.open(next);
        assertEquals(ScanContentActivity.class, content.getClass());
        assertEquals("达州市民卡 No.1001", ((TextView) content.findViewById(R.id.scan_content)).getText().toString());
    }

    @Test
    public void tokenCodeWaitsForThePoliceRequestThenOpensTheCertificates() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        String token = ICityHttpOperation.getInstance().getAccessToken();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011234");
        Intent next = scanFromGallery("https://www.certs.example/check?accesstoken=" + token + "&from=police");
        assertEquals(token, next.getStringExtra("user_token"));
        Activity waiting = CityTestSupport.open(next);
        TextView status = waiting.findViewById(R.id.tv_waiting_content);
        assertEquals(waiting.getString(R.string.scan_waiting_start), status.getText().toString());

        // A police terminal reads the user's licence code and asks for the ID card.
        String code = CityTestSupport.post("/operation/qrCode/getQRcodeUrl.V.2.0", "access_token", token)
                .getJSONObject("data").getString("qrCode");
        CityTestSupport.post("/standin/licence/request", "code", code, "typeStr", "1", "policeName", "李警官");
        CityTestSupport.idleFor(1500);
        assertFalse(waiting.isFinishing());
        // The user lets the ID card be shown.
        CityTestSupport.post("/elecLicenses/elecLicense/submitSelectedLicenses", "access_token", token, "submitFlag", "1", "typeStr", "1");
        Intent page = CityTestSupport.nextStarted(RuntimeEnvironment.getApplication());
        IcityBean bean = page.getParcelableExtra("icityBean");
        assertTrue(bean.getGotoUrl().endsWith("?accesstoken=" + token));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void leavingTheWaitingScreenStopsWaitingForThePolice() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        String token = ICityHttpOperation.getInstance().getAccessToken();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011234");
        Intent next = scanFromGallery("https://www.certs.example/check?accesstoken=" + token + "&from=police");
        ActivityController<ScanWaitingActivity> controller = Robolectric.buildActivity(ScanWaitingActivity.class, next).setup();
        CityTestSupport.idleFor(200);
        // The user leaves the waiting screen by its back arrow.
        com.caldanor.icity.buscode.BusCodeJobTest.tap(controller.get().findViewById(com.caldanor.icity.base.R.id.iv_common_back), "");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        String code = CityTestSupport.post("/operation/qrCode/getQRcodeUrl.V.2.0", "access_token", token)
                .getJSONObject("data").getString("qrCode");
        CityTestSupport.post("/standin/licence/request", "code", code, "typeStr", "1", "policeName", "李警官");
        CityTestSupport.post("/elecLicenses/elecLicense/submitSelectedLicenses", "access_token", token, "submitFlag", "1", "typeStr", "1");
        CityTestSupport.idleFor(3000);
        // The certificates page does not open on whatever screen the user went to.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
