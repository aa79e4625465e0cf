/*
 * Shows the common-services section as a two-column grid and turns an item tap into a jump.
 * updateData sets the title and hands the list to CommonServiceApdapter. The adapter calls back
 * onCommonItemClickListener, which copies the HomePageItemBean fields into an IcityBean, logs an
 * event and passes the bean to ClickHelperUtil.doJump.
 */
package com.caldanor.icity.older.module;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.adapter.CommonServiceApdapter;
import com.caldanor.icity.older.bean.HomePageItemBean;
import com.caldanor.icity.older.view.ElderHomeFragment;

import java.util.List;

/**
 * 常用服务模块
 */
public class CommonServiceModule extends BaseModule implements CommonServiceApdapter.CommonItemClickListener {
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private CommonServiceApdapter mAdapter;


    public CommonServiceModule(ElderHomeFragment homeFragment) {

        super(homeFragment);
        tvTitle = rootView.findViewById(R.id.tv_elderly_title);
        recyclerView = rootView.findViewById(R.id.recycler_elderly_common);
        //常用服务两列网格
        GridLayoutManager gridLayoutManager = new GridLayoutManager(BaseApplication.getInstance(), 2);
        mAdapter = new CommonServiceApdapter(recyclerView);
        mAdapter.setAdapterEventListener(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // A plain AccessibilityDelegate plus a content description makes screen readers announce
        // the section summary instead of the title text.
        tvTitle.setAccessibilityDelegate(new View.AccessibilityDelegate());
        tvTitle.setContentDescription("这里是页面上的常用应用板块，可以在这里找到常用的服务应用");



    }

    @Override
    protected int getLayoutRes() {
        return R.layout.older_layout_common_service_module;
    }

    /**
     * The title is set even when the list is empty. An empty list returns before setList, so the
     * adapter keeps whatever rows it already had.
     */
    public void updateData(List<HomePageItemBean> middleTabData, String icityAppName) {
        tvTitle.setText(icityAppName);
        if (middleTabData.size() == 0) {
            return;
        }
        mAdapter.setList(middleTabData);

    }

    @Override
    public void onCommonItemClickListener(HomePageItemBean commonBeans,int index) {
        IcityBean icityBean = new IcityBean();
        String type = null;
        // Maps the numeric type to a jump type string: 1 app, 2 web, 3 native, 4 news, 6 applet,
        // and 7 to 9 the news variants. For example, type 2 gives "web".
        if (commonBeans.type == 1) {
            type = "app";
        } else if (commonBeans.type == 2) {
            type = "web";
        } else if (commonBeans.type == 3) {
            type = "native";
        } else if (commonBeans.type == 4) {
            type = "news";
        } else if (commonBeans.type == 6) {
            type = "applet";
        } else if (commonBeans.type == 7) {
            type = "news_tuji";
        } else if (commonBeans.type == 8) {
            type = "news_common";
        } else if (commonBeans.type == 9) {
            type = "news_special";
        }

        // Any other value, such as 5, leaves type null and skips setType, so the IcityBean keeps
        // its own default type.
        if (type != null) {
            icityBean.setType(type);
        }

        icityBean.setCode(commonBeans.code);

        icityBean.setGotoUrl(commonBeans.goToUrl);
        icityBean.setIsShare(commonBeans.isShare);
        icityBean.setLevel(commonBeans.level);
        icityBean.setName(commonBeans.name);
        icityBean.setDescription(commonBeans.description);
        icityBean.setId(commonBeans.id);
        icityBean.setImgUrl(commonBeans.imageUrl);
        // The share URL is always blank and the source page is always the fixed services label,
        // whatever the item carries.
        icityBean.setShareUrl("");
        icityBean.isSupportShortcut = commonBeans.isSupportShortcut;
        icityBean.setSecurity(commonBeans.security);
        icityBean.setFromPage("服务");
        icityBean.isShowTopTitle = commonBeans.isShowTopTitle;
        icityBean.appType = commonBeans.appType;
        icityBean.disableTip = commonBeans.tip;
        icityBean.hintJson = commonBeans.hintJson;
        icityBean.levelJson = commonBeans.levelJson;
        CountlyUtil.MarkPointBean dotInfo = new CountlyUtil.MarkPointBean();
        dotInfo.setType("app");
        dotInfo.setName(commonBeans.name);
        dotInfo.setId(String.valueOf(commonBeans.id));
        dotInfo.setCode(commonBeans.code);
        // The event name is the old_dazhou_ prefix followed by the item name, so items with the
        // same name log as one event.
        LoginUtil.logEvent("old_dazhou_"+commonBeans.name);

        ClickHelperUtil.getInstance().doJump(icityBean, true);
    }

}
