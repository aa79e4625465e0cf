package com.talvotro.comp_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.talvotro.comp_auth.contract.NormalAccountVerifyContract;
import com.talvotro.comp_auth.presenter.NormalAccountVerifyPresenter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号实名：姓名、身份证与本机号一致即实名；之后按身份证能查到这个账号
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RealNameJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Test
    public void verifiedIdCardFindsTheAccount() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        List<CityTestSupport.Call> calls = new ArrayList<>();
        NormalAccountVerifyPresenter presenter = new NormalAccountVerifyPresenter(
                CityTestSupport.recordingView(NormalAccountVerifyContract.View.class, calls));
        presenter.doVerify("李四", "110101199202021234", phone);
        CityTestSupport.Call verified = CityTestSupport.await(calls, "handleVerifyStatus");
        assertNotNull(verified);
        assertEquals(true, verified.args[0]);

        presenter.getCustPhoneByIdCard("110101199202021234");
        CityTestSupport.Call found = CityTestSupport.await(calls, "ongetCustPhoneByIdCard");
        assertNotNull(found);
        assertEquals(true, found.args[0]);
        assertEquals(phone.substring(0, 3), String.valueOf(found.args[1]).substring(0, 3));
    }
}
