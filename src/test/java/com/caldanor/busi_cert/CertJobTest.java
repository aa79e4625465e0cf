package com.caldanor.busi_cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.busi_cert.ui.activity.CheckRequestActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.google.zxing.Result;
import com.google.zxing.client.android.CodeUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 电子证照：出示个人二维码；执法人员扫码后确认出示所选证照
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CertJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Test
    public void shownCodeIsScannedByPoliceAndTheChosenLicenceIsSubmitted() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        String token = ICityHttpOperation.getInstance().getAccessToken();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011234");
        Bundle extras = new Bundle();
        extras.putBoolean("isNeed", false);
        extras.putString("nickname", "张三");
        Activity qr = CityTestSupport.open("/cert/QRCodeActivity", extras);
        assertNotNull(CityTestSupport.waitForText(qr.getWindow().getDecorView(), "执法人员扫码后可选择出示证照"));

        // The police terminal reads the code on screen.
        ImageView image = qr.findViewById(R.id.iv_qrcode);
        File png = File.createTempFile("licence", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            ((BitmapDrawable) image.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] read = new String[1];
        CodeUtils.analyzeBitmap(png.getPath(), new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Result result) {
                read[0] = result.getText();
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        assertTrue(read[0], read[0].startsWith("icity://licence/"));
        CityTestSupport.post("/standin/licence/request", "code", read[0].substring("icity://licence/".length()),
                "typeStr", "1", "policeName", "李警官", "licenceNo", "J001", "organization", "达州市公安局");

        Activity check = CityTestSupport.open(CityTestSupport.nextStarted(qr));
        assertEquals(CheckRequestActivity.class, check.getClass());
        assertEquals("李警官", ((TextView) check.findViewById(R.id.tv_check_request_name)).getText().toString());
        CityTestSupport.waitForText(check.findViewById(R.id.rlv_licenses), "居民身份证").performClick();
        check.findViewById(R.id.tv_check_yes).performClick();
        CityTestSupport.idleFor(1000);
        assertTrue(check.isFinishing());
        assertEquals("1", CityTestSupport.post("/elecLicenses/elecLicense/getPoliceScanLicences", "access_token", token)
                .getJSONObject("data").getString("state"));
    }

    /** Asked for the login password first: a wrong one is refused, the right one goes on to the code. */
    @Test
    public void loginPasswordUnlocksTheCode() throws Exception {
        CityTestSupport.loginNewAccount();
        Bundle extras = new Bundle();
        extras.putBoolean("isNeed", true);
        Activity qr = CityTestSupport.open("/cert/QRCodeActivity", extras);
        EditText pwd = qr.findViewById(R.id.et_qrcode_pwd);
        pwd.setText("wrong");
        qr.findViewById(R.id.tv_qrcode_pwd_ok).performClick();
        CityTestSupport.idleFor(1000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        pwd.setText("pw");
        qr.findViewById(R.id.tv_qrcode_pwd_ok).performClick();
        CityTestSupport.idleFor(1000);
        assertEquals(View.GONE, qr.findViewById(R.id.ll_qrcode_pwd).getVisibility());
    }
}
