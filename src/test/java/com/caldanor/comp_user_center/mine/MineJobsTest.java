package com.caldanor.comp_user_center.mine;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.mine.dazhou.DaZhouUserFragment;
import com.caldanor.icity.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * “我的”页：按路由取到页面，模块列表来自服务端（第 52 项）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MineJobsTest extends UserCenterTestSupport {

    @Test
    public void mineTabShowsTheServerModules() throws Exception {
        Fragment mine = (Fragment) ARouter.getInstance().build("/mine/MineFragment").navigation();
        assertTrue(mine instanceof MineFragment);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        RecyclerView list = mine.getView().findViewById(R.id.rv_mine);
        assertTrue(mine.getChildFragmentManager().getFragments().get(0) instanceof DaZhouUserFragment);
        // modules plus the footer row
        assertTrue(await(() -> list.getAdapter().getItemCount() > 1, 10000));
    }
}
