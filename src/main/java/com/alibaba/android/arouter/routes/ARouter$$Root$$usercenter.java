/*
 * Route root of the user centre's hand-registered group "mine": its fragment is an androidx
 * Fragment, which arouter-compiler 1.5.2 does not take in @Route. ARouter loads this root like a
 * generated one once its name is in the route-table list the app registers at start.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.caldanor.comp_user_center.mine.MineRouteGroup;

import java.util.Map;

public class ARouter$$Root$$usercenter implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("mine", MineRouteGroup.class);
    }
}
