package com.caldanor.icity.dazhousc;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.dazhousc.modules.main.activity.PrivacyRemindActivity;
import com.caldanor.icity.dazhousc.modules.main.view.EmptyHomeFragment;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动时登记的路由：编译生成的 Activity 路由表与按类名登记的 Fragment 路由
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    private static Class<?> destinationOf(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        return postcard.getDestination();
    }

    @Test
    public void generatedActivityRoutesAreLoaded() {
        assertEquals(MainActivity.class, destinationOf("/app/MainActivity"));
        assertEquals(PrivacyRemindActivity.class, destinationOf("/privacy/PrivacyRemindActivity"));
    }

    @Test
    public void fragmentRoutesAreRegisteredByName() {
        assertEquals(EmptyHomeFragment.class, destinationOf("/empty/EmptyFragment"));
    }
}
