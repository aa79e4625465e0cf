/*
 * Lays out a grid module of function entries and passes taps to JumpHelper. The constructor
 * inflates the layout, builds a grid whose column count equals the entry count and attaches a
 * MyGridAdapter with this class as its click listener; getModuleView hands back the inflated view.
 */
package com.caldanor.comp_user_center.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.comp_user_center.mine.JumpHelper;
import com.caldanor.comp_user_center.module.adapter.MyGridAdapter;

import java.util.ArrayList;

/**
 * 九宫格四宫格等模块类型
 */
public class MyGridModule implements MyGridAdapter.MyGridItemClickListener {

    private View rootView;
    private RecyclerView mRecyclerView;
    private MyGridAdapter mAdapter;
    protected Context context;

    int getLayoutRes() {
        return R.layout.user_center_my_grid;
    }

    /**
     * An empty list skips all setup, leaving rootView null so getModuleView returns null; a null
     * list throws on size().
     */
    public MyGridModule(ViewGroup mParent, ArrayList<FuncItemBean> list) {
        if (list.size() == 0)
            return;
        context = mParent.getContext();
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), mParent, false);
        mRecyclerView =  rootView.findViewById(R.id.recycler_mine_self_info);
        // The span count is the list size, so every entry sits in a single row, for example nine
        // entries give nine columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, list.size()));
        mAdapter = new MyGridAdapter(mRecyclerView);
        mAdapter.setList(list);
        mAdapter.setAdapterEventListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public View getModuleView() {
        return rootView;
    }


    @Override
    public void onMyGridItemClickListener(FuncItemBean bean, int position) {
        // Forwards the tapped bean and its position, with empty strings for the other two
        // arguments.
        JumpHelper.setICityBean2Jump("", bean, "", position);
    }
}
