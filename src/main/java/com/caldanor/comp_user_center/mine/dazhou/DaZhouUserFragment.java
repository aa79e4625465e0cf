/*
 * The city's "mine" page inside MineFragment: a list of the dynamic modules drawn by
 * NeiMnegGuUserAdapter (user header, cards, office grid, digital-space pager, footer). Module rows
 * report taps that need the page through OnItemClickListener codes: 1 the user header,
 * 5 an entry that needs a login, 6 the help link in the footer.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.mine.ModuleInfoBean;
import com.caldanor.comp_user_center.userinfo.activity.UserInfoEditActivity;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;

import java.util.ArrayList;
import java.util.List;

public class DaZhouUserFragment extends BaseFragment {

    private NeiMnegGuUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_mine, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NeiMnegGuUserAdapter(this::onItemClick);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void onItemClick(int code) {
        if (code == 1) {
            if (LoginUtil.getInstance().isLogin()) {
                startActivity(new Intent(getActivity(), UserInfoEditActivity.class));
            } else {
                startLogin();
            }
        } else if (code == 5) {
            startLogin();
        } else if (code == 6) {
            ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
        }
    }

    private void startLogin() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        intent.putExtra("comefrom", getClass().getName());
        startActivity(intent);
    }

    /** 模块列表；ds_ 开头的模块另作数字空间的分页 */
    public void showModules(List<ModuleInfoBean> modules) {
        if (adapter == null) {
            return;
        }
        ArrayList<NeiMnegGuModuleInfoBean> beans = new ArrayList<>();
        ArrayList<NeiMnegGuModuleInfoBean> dsBeans = new ArrayList<>();
        for (ModuleInfoBean module : modules) {
            NeiMnegGuModuleInfoBean bean = new NeiMnegGuModuleInfoBean(module);
            beans.add(bean);
            if (bean.getModuleType().startsWith("ds_")) {
                dsBeans.add(bean);
            }
        }
        adapter.refreshData(beans, dsBeans);
    }

    public void showUserInfo(boolean isLogin, UserPersonalBean userPersonalBean) {
        if (adapter != null) {
            adapter.showUserInfo(isLogin, userPersonalBean);
        }
    }

    /** 头部消息按钮上的未读数 */
    public void showNewsCount(int count) {
        if (adapter != null) {
            adapter.showNewsCount(count);
        }
    }

    @Override
    public String getViewName() {
        return "我的";
    }

    @Override
    public String getTitle() {
        return "我的";
    }

    public interface OnItemClickListener {
        void onClick(int code);
    }
}
