/*
 * Builds a tabbed pager in which each entry of a ServiceBean's lower list becomes its own vertical
 * RecyclerView page. setData stores the bean and rebuilds everything through refreshView.
 * refreshView creates one list per entry, hands the lists and entries to BMServiceAdapter, and
 * binds the tab strip to the pager. The page-change listener set in the constructor reads the
 * stored bean, so it relies on setData having run before the user switches tabs. Each switch loads
 * the image at the chosen entry's moduleGotoUrl into the pager, and a refresh loads the first
 * entry's image.
 */
package com.caldanor.busi_home.module;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.BMServiceAdapter;
import com.caldanor.busi_home.adapter.BMServiceItemAdapter;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.PagerSlidingTabStrip;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class BMServiceModule extends BaseModule {
    private ViewPager mVp;
    private PagerSlidingTabStrip tabLayout;
    private List<RecyclerView> recyclerViewList;
    private ServiceBean mServiceBean;

    public BMServiceModule(HomePageFragment fragment) {
        super(fragment);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab position indexes getLowerList directly, so tab order must match list
                // order; the adapter is built from that same list.
                PictureUtils.loadPictureIntoView(context, mServiceBean.getLowerList().get(position).getModuleGotoUrl(), mVp, R.drawable.home_background_department);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mVp = rootView.findViewById(R.id.vp_bmservice);
    }

    public void setData(ServiceBean bean) {
        this.mServiceBean = bean;
        refreshView();
    }

    private void refreshView(){
        if (mServiceBean != null && !mServiceBean.getLowerList().isEmpty()) {
            // A fresh list is built on every refresh, so earlier pages are dropped rather than
            // reused.
            recyclerViewList = new ArrayList<>(mServiceBean.getLowerList().size());
            for (int i = 0; i < mServiceBean.getLowerList().size(); i++) {
                ServiceBean.ServiceBeanDetail detail = mServiceBean.getLowerList().get(i);

                final RecyclerView view = new RecyclerView(context);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutManager(new LinearLayoutManager(context));
                view.setLayoutParams(marginLayoutParams);

                BMServiceItemAdapter adapter = new BMServiceItemAdapter(detail.getModuleType());
                view.setAdapter(adapter);
                // Turning off nested scrolling keeps each page list out of nested scrolling with
                // any scrolling parent.
                view.setNestedScrollingEnabled(false);
                adapter.setList(detail);

                recyclerViewList.add(view);
            }

            PictureUtils.loadPictureIntoView(context, mServiceBean.getLowerList().get(0).getModuleGotoUrl(), mVp, R.drawable.home_background_department);

            // A single entry leaves nothing to switch between, so the tabs are hidden; two or more
            // entries show them.
            if (mServiceBean.getLowerList().size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerViewList = new ArrayList<>();
            tabLayout.setVisibility(View.GONE);
        }

        int pad = DeviceUtil.dpTopx(context, 0);
        mVp.setAdapter(new BMServiceAdapter(recyclerViewList, mServiceBean == null ? new ArrayList<>() : mServiceBean.getLowerList()));
        mVp.setPadding(0,0,0,pad);
        mVp.setCurrentItem(0);
        tabLayout.setViewPager(mVp);
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_bmservice;
    }
}
