package com.caldanor.icity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.face.contract.FaceAccountVerifyContract;
import com.caldanor.icity.face.presenter.FaceAccountVerifyPresenter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证：取得刷脸 token；没有活体数据时服务器拒绝实名
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FaceVerifyJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Test
    public void tokenIssuedButNoLivenessMeansNoRealName() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        List<CityTestSupport.Call> calls = new ArrayList<>();
        FaceAccountVerifyPresenter presenter = new FaceAccountVerifyPresenter(
                CityTestSupport.recordingView(FaceAccountVerifyContract.View.class, calls));
        presenter.getBizToken(false, "张三", "110101199001011234");
        CityTestSupport.Call token = CityTestSupport.await(calls, "onGetBizToken");
        assertNotNull(token);
        assertTrue((Boolean) token.args[0]);
        String bizToken = (String) token.args[1];

        // No liveness data: the face engine is a device the test has not got.
        presenter.verify(phone, bizToken, "", "张三", "110101199001011234");
        CityTestSupport.Call verified = CityTestSupport.await(calls, "onVerify");
        assertNotNull(verified);
        assertEquals(false, verified.args[0]);
    }
}
