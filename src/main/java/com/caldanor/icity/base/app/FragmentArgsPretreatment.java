package com.caldanor.icity.base.app;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

/**
 * 每次导航前由 ARouter 调用：Fragment 路由的参数交给 FragmentRoutes
 */
@Route(path = "/base/FragmentArgsPretreatment")
public class FragmentArgsPretreatment implements PretreatmentService {

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        FragmentRoutes.onNavigate(postcard);
        return true;
    }

    @Override
    public void init(Context context) {
    }
}
