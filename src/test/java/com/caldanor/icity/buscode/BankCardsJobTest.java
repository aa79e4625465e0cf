package com.caldanor.icity.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.contract.BankCardsContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.presenter.BankCardsPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 乘车码：已绑银行卡的列表与解绑（BankCardsPresenter 对城市替身服务器）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BankCardsJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ModulesTwoSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ModulesTwoSupport.stopServer();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void boundCardIsListedAndCanBeRemovedOnce() throws Exception {
        String phone = ModulesTwoSupport.loginNewAccount();
        ModulesTwoSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200112233", "bankName", "工商银行");

        List<ModulesTwoSupport.Call> calls = new ArrayList<>();
        BankCardsPresenter presenter = new BankCardsPresenter();
        presenter.bindView(ModulesTwoSupport.recordingView(BankCardsContract.BankCardsView.class, calls));
        presenter.getBankcards();
        ModulesTwoSupport.Call got = ModulesTwoSupport.await(calls, "onGetBankCards");
        assertNotNull(got);
        List<BankCardBean> cards = (List<BankCardBean>) got.args[1];
        assertEquals(1, cards.size());
        assertEquals("**** 2233", cards.get(0).getBankCard());

        presenter.deleteBankcard(cards.get(0));
        ModulesTwoSupport.Call deleted = ModulesTwoSupport.await(calls, "onDeleteBankcard");
        assertNotNull(deleted);
        assertTrue((Boolean) deleted.args[0]);

        // The card is gone on the server, so a second removal is refused.
        calls.clear();
        presenter.deleteBankcard(cards.get(0));
        ModulesTwoSupport.Call again = ModulesTwoSupport.await(calls, "onDeleteBankcard");
        assertNotNull(again);
        assertFalse((Boolean) again.args[0]);
    }
}
