package com.caldanor.icity.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.contract.BusCodeContract;
import com.caldanor.icity.buscode.presenter.BusCodePresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 乘车码开通状态：未实名的账户先要实名，不看卡的状态
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BusCodeJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ModulesTwoSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ModulesTwoSupport.stopServer();
    }

    @Test
    public void unverifiedUserIsAskedForRealNameEvenWithACard() throws Exception {
        String phone = ModulesTwoSupport.loginNewAccount();
        ModulesTwoSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200116677");

        List<ModulesTwoSupport.Call> calls = new ArrayList<>();
        BusCodePresenter presenter = new BusCodePresenter();
        presenter.bindView(ModulesTwoSupport.recordingView(BusCodeContract.BusCodeView.class, calls));
        presenter.initBusCode(false);
        ModulesTwoSupport.Call got = ModulesTwoSupport.await(calls, "onInitBusCode");
        assertNotNull(got);
        assertEquals(BusCodePresenter.UNREALNAME, got.args[0]);
    }

    /** 码页（电子卡）：未实名的账户拿不到码，页面显示服务器的提示 */
    @Test
    public void eCardPageShowsServerHintWithoutRealName() throws Exception {
        ModulesTwoSupport.loginNewAccount();
        androidx.fragment.app.FragmentActivity activity =
                org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.caldanor.icity.buscode.view.DZCodeFragment fragment = new com.caldanor.icity.buscode.view.DZCodeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.widget.TextView hint = (android.widget.TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(1);
        long end = System.currentTimeMillis() + 10000;
        while (hint.getText().length() == 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, fragment.getCode());
        assertEquals("请先完成实名认证", hint.getText().toString());
    }
}
