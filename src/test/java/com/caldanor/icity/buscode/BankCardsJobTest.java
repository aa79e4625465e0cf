package com.caldanor.icity.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.contract.BankCardsContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.presenter.BankCardsPresenter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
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

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @SuppressWarnings("unchecked")
    @Test
    public void boundCardIsListedAndCanBeRemovedOnce() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200112233", "bankName", "工商银行");

        List<CityTestSupport.Call> calls = new ArrayList<>();
        BankCardsPresenter presenter = new BankCardsPresenter();
        presenter.bindView(CityTestSupport.recordingView(BankCardsContract.BankCardsView.class, calls));
        presenter.getBankcards();
        CityTestSupport.Call got = CityTestSupport.await(calls, "onGetBankCards");
        assertNotNull(got);
        List<BankCardBean> cards = (List<BankCardBean>) got.args[1];
        assertEquals(1, cards.size());
        assertEquals("2233", cards.get(0).getBankCard());

        presenter.deleteBankcard(cards.get(0));
        CityTestSupport.Call deleted = CityTestSupport.await(calls, "onDeleteBankcard");
        assertNotNull(deleted);
        assertTrue((Boolean) deleted.args[0]);

        // The card is gone on the server, so a second removal is refused.
        calls.clear();
        presenter.deleteBankcard(cards.get(0));
        CityTestSupport.Call again = CityTestSupport.await(calls, "onDeleteBankcard");
        assertNotNull(again);
        assertFalse((Boolean) again.args[0]);
    }

    @Test
    public void cardScreenListsTheBoundCard() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200114455", "bankName", "建设银行");
        com.caldanor.icity.buscode.view.BankCardsActivity activity =
                org.robolectric.Robolectric.buildActivity(com.caldanor.icity.buscode.view.BankCardsActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rv_bank_cards);
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() < 3) && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // title row, the card, and the "add a card" row
        assertEquals(3, list.getAdapter().getItemCount());
        com.caldanor.icity.buscode.adapter.BankCardsAdapter adapter = (com.caldanor.icity.buscode.adapter.BankCardsAdapter) list.getAdapter();
        assertEquals("4455", adapter.getItemByPosition(1).getBankCard());
    }
}
