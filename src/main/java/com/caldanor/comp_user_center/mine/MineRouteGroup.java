/*
 * Route group "mine": /mine/MineFragment is the city's mine tab, DaZhouUserFragment.
 */
package com.caldanor.comp_user_center.mine;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.caldanor.comp_user_center.mine.dazhou.DaZhouUserFragment;

import java.util.Map;

public class MineRouteGroup implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/mine/MineFragment", RouteMeta.build(RouteType.FRAGMENT, DaZhouUserFragment.class,
                "/mine/minefragment", "mine", null, -1, Integer.MIN_VALUE));
    }
}
