package com.caldanor.busi_home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldanor.busi_home.contract.HomePageContract;
import com.caldanor.busi_home.model.HomePageBean;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.NewWeatherBean;
import com.caldanor.busi_home.module.BMServiceModule;
import com.caldanor.busi_home.module.BannerModule;
import com.caldanor.busi_home.module.BaseModule;
import com.caldanor.busi_home.module.CardsModule;
import com.caldanor.busi_home.module.DepartmentModule;
import com.caldanor.busi_home.module.DigitModule;
import com.caldanor.busi_home.module.HomeFactory;
import com.caldanor.busi_home.module.HotServiceModule;
import com.caldanor.busi_home.module.NoticeModule;
import com.caldanor.busi_home.module.OperationServiceModule;
import com.caldanor.busi_home.module.RecommendModule;
import com.caldanor.busi_home.module.RegionServiceModule;
import com.caldanor.busi_home.module.ServiceModule;
import com.caldanor.busi_home.module.SpecialModule;
import com.caldanor.busi_home.module.SpecialTopicModule;
import com.caldanor.busi_home.module.TopModule;
import com.caldanor.busi_home.presenter.HomePagePresenter;
import com.caldanor.icity.base.eventbus.MessageEvent;
import com.caldanor.icity.base.util.HistoryUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.message.manager.MessageManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 首页（路由 /home/HomeFragment）：顶部栏（搜索、扫一扫、消息、天气）之下按服务端下发的模块顺序
 * 排列各模块；数据先取本城市的缓存再取网络，消息角标随未读数更新
 */
public class HomePageFragment extends BaseHomePageFragment implements HomePageContract.HomepageView,
        HistoryUtil.HistoryStateWatcher {
    private static final String TAG = "HomePageFragment";
    /**
     * 未读消息数事件（MessageManager.updateUnReadMsgCount）
     */
    private static final int EVENT_UNREAD_COUNT = 1000;

    private HomePagePresenter presenter;
    private LinearLayout mContentView;
    private View mFailView;
    private TopModule mTopModule;
    private HomePageBean mHomePageBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_home_page, container, false);
    }

    /**
     * 各模块布局的父容器
     */
    public ViewGroup getContentView() {
        return mContentView;
    }

    public HomePageBean getHomePageBean() {
        return mHomePageBean;
    }

    @Override
    public void initView(View view) {
        mContentView = view.findViewById(R.id.home_module_container);
        mFailView = view.findViewById(R.id.home_fail_layout);
        view.findViewById(R.id.home_fail_reload).setOnClickListener(v -> {
            mFailView.setVisibility(View.GONE);
            showProgressDialog();
            presenter.getDynamicHomeOnlyNet();
        });
        mTopModule = HomeFactory.getModuleByType(this, HomePageBean.ModuleType.TOP, TopModule.class);
        addModuleView(mTopModule);
    }

    @Override
    public void initData() {
        presenter = new HomePagePresenter(this);
        HistoryUtil.getInstance().registerHistoryWatcher(this);
        presenter.getDynamicHomeData();
        presenter.getWeather();
        MessageManager.getInstance().getUnreadMessageCount(count -> {
            if (mTopModule != null) {
                mTopModule.updateUnReadMsgCount(count);
            }
        });
    }

    @Override
    public void showDynamicHome(boolean isSuccess, HomePageBean bean) {
        hideProgressDialog();
        if (!isSuccess || bean == null) {
            // 没有任何内容时才显示失败页，已有内容时保留
            if (mHomePageBean == null) {
                mFailView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (bean.isCache()) {
            // 服务端表示首页没有变化
            return;
        }
        mFailView.setVisibility(View.GONE);
        mHomePageBean = bean;
        renderModules(bean);
    }

    /**
     * 按 moduleType 的顺序重建模块；不认识的类型跳过
     */
    void renderModules(HomePageBean bean) {
        mContentView.removeAllViews();
        addModuleView(mTopModule);
        for (int i = 0; i < bean.moduleType.size(); i++) {
            String type = bean.moduleType.get(i);
            String title = bean.moduleTitle.get(i);
            ArrayList<HomePageItemBean> list = bean.getItemList(i);
            BaseModule module = bindModule(bean, type, title, bean.moduleGotoUrl.get(i), list);
            if (module != null) {
                addModuleView(module);
            } else {
                LogProxy.d(TAG, "no module for type " + type);
            }
        }
    }

    private BaseModule bindModule(HomePageBean bean, String type, String title, String gotoUrl, ArrayList<HomePageItemBean> list) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (type.equals(HomePageBean.ModuleType.TOP)) {
            mTopModule.updateTopType(type);
            mTopModule.updateData(list);
            return null;
        }
        if (type.equals(HomePageBean.ModuleType.BANNER)) {
            BannerModule m = HomeFactory.getModuleByType(this, type, BannerModule.class);
            m.updateType(type);
            m.setList(list);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.NOTICE_ROTATION)) {
            NoticeModule m = HomeFactory.getModuleByType(this, type, NoticeModule.class);
            m.updateNoticeType(type);
            m.updateNotice(list, title);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.HOT_SERVICE)) {
            HotServiceModule m = HomeFactory.getModuleByType(this, type, HotServiceModule.class);
            m.updateType(type);
            m.updateData(list);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.CARDS)) {
            ServiceModule m = HomeFactory.getModuleByType(this, type, ServiceModule.class);
            m.setData(bean.itemBeans);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.BMFW)) {
            BMServiceModule m = HomeFactory.getModuleByType(this, type, BMServiceModule.class);
            m.setData(bean.serviceBean);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.TSZQ)) {
            SpecialModule m = HomeFactory.getModuleByType(this, type, SpecialModule.class);
            m.updateData(bean.tszqBean, title);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.RMHD)) {
            CardsModule m = HomeFactory.getModuleByType(this, type, CardsModule.class);
            m.updateType(type);
            m.updateData(list, title);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.REGION_SERVICE)) {
            RegionServiceModule m = HomeFactory.getModuleByType(this, type, RegionServiceModule.class);
            m.updateType(type);
            m.updateData(list);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.SPECIAL_TOPIC)) {
            SpecialTopicModule m = HomeFactory.getModuleByType(this, type, SpecialTopicModule.class);
            m.updateType(type);
            m.updateData(list, gotoUrl);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.DEPARTMENT_SERVICE)) {
            DepartmentModule m = HomeFactory.getModuleByType(this, type, DepartmentModule.class);
            m.updateType(type);
            m.updateData(list, title);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.OPERATION)) {
            OperationServiceModule m = HomeFactory.getModuleByType(this, type, OperationServiceModule.class);
            m.updateType(type);
            m.updateData(list, title);
            return m;
        }
        if (type.equals(HomePageBean.ModuleType.SZDZ)) {
            DigitModule m = HomeFactory.getModuleByType(this, type, DigitModule.class);
            m.updateType(type);
            m.updateData(list, title);
            return m;
        }
        if (type.startsWith(HomePageBean.ModuleType.DOUZAIBAN)) {
            RecommendModule m = HomeFactory.getModuleByType(this, HomePageBean.ModuleType.DOUZAIBAN, RecommendModule.class);
            m.updateType(type);
            m.updateRecommendBean(bean.recommendBean);
            m.updateData(list, title);
            return m;
        }
        return null;
    }

    private void addModuleView(BaseModule module) {
        View view = module.getModuleView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContentView.addView(view);
    }

    @Override
    public void showWeather(NewWeatherBean newWeatherBean) {
        if (mTopModule != null) {
            mTopModule.updateWeather(newWeatherBean);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        super.onReceiveMsg(event);
        if (event.getCode() == EVENT_UNREAD_COUNT && mTopModule != null) {
            try {
                mTopModule.updateUnReadMsgCount(Integer.parseInt(event.getMessage()));
            } catch (NumberFormatException e) {
                LogProxy.w(TAG, "unread count " + event.getMessage());
            }
        }
    }

    /**
     * 收藏的服务改了（CollectActivity）：热门服务重新从本地库读
     */
    @Override
    public void onHistoryChanged() {
        if (mHomePageBean != null && mContentView != null) {
            renderModules(mHomePageBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HistoryUtil.getInstance().unRegisterHistoryWatcher(this);
        if (presenter != null) {
            presenter.unSubscribe();
        }
    }
}
