/*
 * View half of the elder-care contract: it builds the home page by stacking module views into one
 * vertical container. The presenter is created in onCreate, and onViewCreated clears HomeFactory's
 * modules before it asks for the page data and the weather; a pull to refresh repeats both
 * requests. onGetElderlyData rebuilds the container each time in this order: top background,
 * weather, one view per recognised module type, bottom background. Weather arrives on its own and
 * updates the module looked up under the same "weather" key that the page build uses.
 */
package com.caldanor.icity.older.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.older.HomeFactory;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.bean.ElderlyHomePageBean;
import com.caldanor.icity.older.bean.HomePageItemBean;
import com.caldanor.icity.older.bean.WeatherBean;
import com.caldanor.icity.older.contract.ElderCareContract;
import com.caldanor.icity.older.module.BottmoBgModule;
import com.caldanor.icity.older.module.CommonServiceModule;
import com.caldanor.icity.older.module.HotServiceModule;
import com.caldanor.icity.older.module.TopBgModule;
import com.caldanor.icity.older.module.WeatherModule;
import com.caldanor.icity.older.presenter.ElderCarePresentImpl;

import java.util.ArrayList;

public class ElderHomeFragment extends Fragment implements ElderCareContract.View, ICitySwipeRefreshLayout.PullRefreshListener {


    /**
     * Every module view goes into this container, and it is emptied at the start of each data
     * callback.
     */
    LinearLayout mLlContent;
    ICitySwipeRefreshLayout refreshLayout;

    private ElderCarePresentImpl presenter;

    public static ElderHomeFragment newInstance() {
        return new ElderHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onViewCreated calls initData, which is why it is created
        // here.
        presenter = new ElderCarePresentImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.older_layout_elderly_fragment,container,false);
        // Padding is zeroed, unlike SearchFragment, which pads by the status bar height.
        view.setPadding(0,0,0,0);//重置根布局距离
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The clear happens before the requests go out, so their callbacks look up modules only
        // after it.
        HomeFactory.clearModuleByType();
        initData();
    }

    private void initData() {
        // The progress dialog is shown only under a BaseActivity, and onGetElderlyData hides it
        // again.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showProgressDialog();
        }
        // The two requests run independently, and either callback may arrive first.
        presenter.getElderlyData();
        presenter.getWeather();
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_elderly_home_page_content);
        refreshLayout.setPullRefreshListener(this);
        mLlContent = view.findViewById(R.id.ll_elderly_content);
        CommonToolbar toolbar = view.findViewById(R.id.toolbar_elderly);
        toolbar.mTitleTv.setText(R.string.shell_app_name);
        toolbar.mBackRl.setVisibility(View.GONE);
    }

    @Override
    public void onGetElderlyData(boolean result, ElderlyHomePageBean data) {
        // Because clearing comes first, a failed load leaves the content empty instead of showing
        // the previous modules.
        mLlContent.removeAllViews();
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).hideProgressDialog();
        }
        cancelRefresh();
        // A false result arrives with null data, so returning here keeps data from being
        // dereferenced.
        if(!result){
            return;
        }
        // The module count comes from moduleType, and the presenter filled every parallel list to
        // this same size.
        int size = data.moduleType.size();
        if(size == 0){
            return;
        }
        //顶部背景
        TopBgModule topBgModule = HomeFactory.getModuleByType(this, "top_bg", TopBgModule.class);
        addToRootView(topBgModule.getModuleView());

        //天气
        WeatherModule moduleByType = HomeFactory.getModuleByType(this, "weather", WeatherModule.class);
        addToRootView(moduleByType.getModuleView());

        for(int index = 0 ; index < size ; index++){
            String moduleType = data.moduleType.get(index);
            String moduleUrl = data.moduleGotoUrl.get(index);
            // The title is looked up by module type, while the item list is looked up by position.
            String moduleTitle = data.getItemName(moduleType);
            ArrayList<HomePageItemBean> itemList = data.getItemList(index);

            // Only these two module types produce views; any other type is skipped without notice.
            switch(moduleType){
                case "other_service":
                    //其它服务
                    HotServiceModule otherModule = HomeFactory.getModuleByType(this, "other_service", HotServiceModule.class);
                    addToRootView(otherModule.getModuleView());
                    // The view is attached before updateData fills it.
                    otherModule.updateData(itemList,moduleTitle);
                    break;
                case "strip_list"://栏目列表
                    CommonServiceModule module = HomeFactory.getModuleByType(this, "strip_list", CommonServiceModule.class);
                    addToRootView(module.getModuleView());//添加模块进父布局
                    module.updateData(itemList,moduleTitle);//初始化数据
                    break;
                default:
                    break;
            }
        }
        //底部背景
          BottmoBgModule bottomModule = HomeFactory.getModuleByType(this, "bottom_bg", BottmoBgModule.class);
          // The bottom background always closes the page, after all the server modules.
          addToRootView(bottomModule.getModuleView());
    }

    @Override
    public void showWeather(WeatherBean weatherBean) {
        // The module found under "weather" is updated whether or not it is in the container yet.
        WeatherModule moduleByType = HomeFactory.getModuleByType(this, "weather", WeatherModule.class);
        moduleByType.updateWeather(weatherBean);
    }


    /**
     * A view can have only one parent, so it is detached from any earlier parent first; otherwise
     * addView would throw IllegalStateException. Null views are ignored.
     */
    private void addToRootView(View view) {
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null){
                parent.removeView(view);
            }
            mLlContent.addView(view);
        }
    }

    /**
     * 结束刷新状态
     */
    private void cancelRefresh(){
        // The refreshing state is only reset when a pull refresh is actually running.
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    public ViewGroup getContentView(){
        return mLlContent;
    }

    @Override
    public void onStartPull() {

    }

    @Override
    public void onRefresh() {
        // A refresh shows the progress dialog again and reruns both requests.
        initData();
    }

    @Override
    public void onRefreshEnd() {

    }
}
