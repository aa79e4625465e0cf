/*
 * Shows the hot-services section as a two-column grid, mirroring the common-services section with
 * HotServiceApdapter and its own layout. updateData sets the title and the list. A tap comes back
 * through onHotItemClickListener, which builds an IcityBean from the item, logs an event and calls
 * ClickHelperUtil.doJump.
 */
package com.caldanor.icity.older.module;

import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.adapter.HotServiceApdapter;
import com.caldanor.icity.older.bean.HomePageItemBean;
import com.caldanor.icity.older.view.ElderHomeFragment;

import java.util.List;

/**
 * 热门服务模块
 */
public class HotServiceModule extends BaseModule implements HotServiceApdapter.HotServiceItemClickListener {
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private HotServiceApdapter mAdapter;

    /**
     * Title, list and adapter are all wired here, so updateData can be called any time after
     * construction.
     */
    public HotServiceModule(ElderHomeFragment homeFragment) {
        super(homeFragment);
        tvTitle = rootView.findViewById(R.id.tv_elderly_title);
        tvTitle.setContentDescription("这里是页面上的热门服务板块，可以找到其他热门服务应用");
        recyclerView = rootView.findViewById(R.id.recycler_elderly_common);
        mAdapter = new HotServiceApdapter(recyclerView);
        mAdapter.setAdapterEventListener(this);
        //热门服务两列网格
        recyclerView.setLayoutManager(new GridLayoutManager(BaseApplication.getInstance(), 2));
        recyclerView.setAdapter(mAdapter);
        tvTitle.setContentDescription("这里是页面上的热门服务板块，可以找到其他热门服务应用");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.older_layout_hot_service_module;
    }

    /**
     * An empty list returns after the title is set, leaving the existing adapter rows in place.
     */
    public void updateData(List<HomePageItemBean> moreTabData, String icityAppName) {
        tvTitle.setText(icityAppName);
        if (moreTabData.size() == 0) {
            return;
        }

        mAdapter.setList(moreTabData);

    }

    @Override
    public void onHotItemClickListener(HomePageItemBean hotBeans,int index) {
        IcityBean icityBean = new IcityBean();
        String type = null;
        // Type codes translate as 1 app, 2 web, 3 native, 4 news, 6 applet, 7 news_tuji, 8
        // news_common and 9 news_special. For example, type 8 yields "news_common".
        if (hotBeans.type == 1) {
            type = "app";
        } else if (hotBeans.type == 2) {
            type = "web";
        } else if (hotBeans.type == 3) {
            type = "native";
        } else if (hotBeans.type == 4) {
            type = "news";
        } else if (hotBeans.type == 6) {
            type = "applet";
        } else if (hotBeans.type == 7) {
            type = "news_tuji";
        } else if (hotBeans.type == 8) {
            type = "news_common";
        } else if (hotBeans.type == 9) {
            type = "news_special";
        }

        // Unlisted codes, including 5 and 0, skip setType and leave the bean's default type.
        if (type != null) {
            icityBean.setType(type);
        }

        icityBean.setCode(hotBeans.code);
        icityBean.setGotoUrl(hotBeans.goToUrl);
        icityBean.setIsShare(hotBeans.isShare);
        icityBean.setLevel(hotBeans.level);
        icityBean.setName(hotBeans.name);
        icityBean.setDescription(hotBeans.description);
        icityBean.setId(hotBeans.id);
        icityBean.setImgUrl(hotBeans.imageUrl);
        icityBean.setShareUrl("");
        // These fields are copied as they are, except that disableTip takes the item's tip value.
        icityBean.isSupportShortcut = hotBeans.isSupportShortcut;
        icityBean.setSecurity(hotBeans.security);
        icityBean.setFromPage("服务");
        icityBean.isShowTopTitle = hotBeans.isShowTopTitle;
        icityBean.appType = hotBeans.appType;
        icityBean.disableTip = hotBeans.tip;
        icityBean.hintJson = hotBeans.hintJson;
        icityBean.levelJson = hotBeans.levelJson;
        CountlyUtil.MarkPointBean dotInfo = new CountlyUtil.MarkPointBean();
        dotInfo.setType("app");
        dotInfo.setName(hotBeans.name);
        dotInfo.setId(String.valueOf(hotBeans.id));
        dotInfo.setCode(hotBeans.code);
        // The logged event key is old_dazhou_ plus the item name, so it is keyed by name and not
        // by id.
        LoginUtil.logEvent("old_dazhou_"+hotBeans.name);
        // This is called last, after the bean is fully filled and the event logged.
        ClickHelperUtil.getInstance().doJump(icityBean, true);
    }


}
