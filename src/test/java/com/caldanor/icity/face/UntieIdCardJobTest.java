package com.caldanor.icity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.face.contract.FaceAccountVerifyContract;
import com.caldanor.icity.face.presenter.FaceAccountVerifyPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证：证件号码已被另一账号认证时，解绑后本账号继续认证
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UntieIdCardJobTest {
    private static final String ID = "110101199001015678";

    @BeforeClass
    public static void startServer() throws Exception {
        CityTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CityTestSupport.stopServer();
    }

    /** Face check with liveness data as the face SDK hands it over; returns the onVerify call. */
    private static CityTestSupport.Call verify(String phone) throws Exception {
        List<CityTestSupport.Call> calls = new ArrayList<>();
        FaceAccountVerifyPresenter presenter = new FaceAccountVerifyPresenter(
                CityTestSupport.recordingView(FaceAccountVerifyContract.View.class, calls));
        presenter.getBizToken(true, "李四", ID);
        String bizToken = (String) CityTestSupport.await(calls, "onGetBizToken").args[1];
        presenter.verify(phone, bizToken, "liveness", "李四", ID);
        return CityTestSupport.await(calls, "onVerify");
    }

    @Test
    public void idHeldByAnotherAccountIsReleasedAndVerified() throws Exception {
        assertEquals(true, verify(CityTestSupport.loginNewAccount()).args[0]);

        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.Call refused = verify(phone);
        assertEquals(false, refused.args[0]);
        String msg = (String) refused.args[3];
        assertTrue(msg, msg.contains("证件号码") && msg.contains("不能重复"));

        List<CityTestSupport.Call> calls = new ArrayList<>();
        new FaceAccountVerifyPresenter(CityTestSupport.recordingView(FaceAccountVerifyContract.View.class, calls)).untieIdCard(ID);
        CityTestSupport.Call untied = CityTestSupport.await(calls, "onUntieIdCard");
        assertNotNull(untied);
        assertEquals(true, untied.args[0]);
        assertEquals(true, verify(phone).args[0]);
    }
}
