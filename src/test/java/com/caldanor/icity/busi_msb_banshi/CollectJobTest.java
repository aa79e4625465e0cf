package com.caldanor.icity.busi_msb_banshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceCollectContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServiceCollectPresenter;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityDbOperate;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑“我的订阅”：加入的服务保存后，再打开时排在订阅里
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CollectJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    /** The first column of the first region, with "我的订阅" put in front of its groups. */
    private static ServiceBean openColumn(ServiceCollectPresenter presenter, List<CityTestSupport.Call> calls) throws Exception {
        calls.clear();
        presenter.getBusinessData();
        @SuppressWarnings("unchecked")
        List<ServiceGroupBean> groups = (List<ServiceGroupBean>) CityTestSupport.await(calls, "onGetBusinessData").args[1];
        presenter.getCollectedApps(groups.get(0).lowerList.get(0));
        return (ServiceBean) CityTestSupport.await(calls, "onCollectedApps").args[1];
    }

    @Test
    public void savedSubscriptionIsShownNextTime() throws Exception {
        // the app's start opens the local database (IcityApplication.initWorkThread)
        ICityDbOperate.getInstance().initDb(RuntimeEnvironment.getApplication());
        CityTestSupport.loginNewAccount();
        List<CityTestSupport.Call> calls = new ArrayList<>();
        ServiceCollectPresenter presenter = new ServiceCollectPresenter(CityTestSupport.recordingView(ServiceCollectContract.View.class, calls));
        ServiceBean column = openColumn(presenter, calls);
        assertEquals("我的订阅", column.lowerList.get(0).name);
        assertEquals(0, column.lowerList.get(0).list.size());

        ServiceBean.SquareItemBean fund = column.lowerList.get(2).list.get(0);
        presenter.addToCollection(fund);
        assertNotNull(CityTestSupport.await(calls, "refreshSquareList"));
        presenter.collectApp();

        ServiceCollectPresenter again = new ServiceCollectPresenter(CityTestSupport.recordingView(ServiceCollectContract.View.class, calls));
        ServiceBean reopened = openColumn(again, calls);
        assertEquals(1, reopened.lowerList.get(0).list.size());
        assertEquals("公积金", reopened.lowerList.get(0).list.get(0).name);
    }
}
